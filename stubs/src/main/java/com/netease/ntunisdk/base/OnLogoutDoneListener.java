package com.netease.ntunisdk.base;

/** Stand-in (UniSDK base): the logout result the channel reports with logoutDone. */
public interface OnLogoutDoneListener {
    void logoutDone(int code);
}
