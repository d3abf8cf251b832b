package com.bradaza.gcframework.callback;

/**
 * Result of a channel SDK call; the string is the channel's RETURN_MSG JSON.
 */
public interface GCChannelCallback {
    void onSuccess(String result);

    void onFailed(String result);
}
