package com.bradaza.gcframework.callback;

/**
 * Result of a channel logout or exit.
 */
public interface GCChannelLogoutCalback {
    void onSuccess(String result);

    void onCancel(String result);

    void onFailed(String result);
}
