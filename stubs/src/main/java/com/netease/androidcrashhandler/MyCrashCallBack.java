package com.netease.androidcrashhandler;

/** Stand-in (crash SDK): called when a crash is caught, before its report is made. */
public interface MyCrashCallBack {
    void crashCallBack();
}
