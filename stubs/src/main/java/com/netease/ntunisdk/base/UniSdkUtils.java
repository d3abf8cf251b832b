package com.netease.ntunisdk.base;

import android.util.Log;

/** Stand-in (UniSDK base): its debug log. */
public class UniSdkUtils {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
