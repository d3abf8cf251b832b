package com.netease.ntunisdk.base;

/** Stand-in (UniSDK base): what the channel hands back to the game with extendFuncCall. */
public interface OnExtendFuncListener {
    void extendFuncCall(String json);
}
