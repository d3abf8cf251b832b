package com.netease.loginapi.expose;

/**
 * Stand-in for the account-login (URS) SDK: the result of one request, on the main thread.
 */
public interface URSAPICallback {

    void onSuccess(URSAPI api, Object data, Object tag);

    /**
     * code is the HTTP status of the reply, statusCode the login server's own error code.
     */
    void onError(URSAPI api, int code, int statusCode, String message, Object err, Object tag);
}
