package com.netease.ntunisdk.base;

/** Stand-in (UniSDK base): the user confirmed the channel's exit view (exitDone). */
public interface OnExitListener {
    void exitApp();
}
