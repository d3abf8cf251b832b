package com.bradaza.gcframework.callback;

/**
 * Result of a channel login: the channel's user id and name, and its login JSON.
 */
public interface GCChannelLoginCallback {
    void onSuccess(String channelUserId, String channelUsername, String loginJsonString);

    void onCancel(String result);

    void onFailed(String result);
}
