package com.bradaza.gcframework.callback;

/**
 * Result of a channel payment: the framework's order id on success.
 */
public interface GCChannelPayCallback {
    void onSuccess(String orderId, String result);

    void onFailed(String result);
}
