package com.netease.ntunisdk.base;

/** Stand-in (UniSDK base): the channel's init result, 0 for success. */
public interface OnFinishInitListener {
    void finishInit(int code);
}
