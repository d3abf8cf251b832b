package com.netease.ntunisdk.base;

/** Stand-in (UniSDK base): the login result the channel reports with loginDone. */
public interface OnLoginDoneListener {
    void loginDone(int code);
}
