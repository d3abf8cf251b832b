package com.bradaza.gcframework.callback;

/**
 * Result of a framework call, handed to the game as a JSON string.
 */
public interface GCInterfaceCallback {
    void onSuccess(String result);

    void onFailed(String result);

    void onCancel(String result);
}
