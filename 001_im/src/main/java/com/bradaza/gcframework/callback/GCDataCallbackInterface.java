package com.bradaza.gcframework.callback;

/**
 * Answer of a framework server request: the reply's data on success, an error text otherwise.
 */
public interface GCDataCallbackInterface {
    void onSuccess(String dataJsonString);

    void onFailed(String errorString);
}
