/*
 * Writes log lines under one tag: debug lines appear only when the build flag LOG_DEBUG is set,
 * error lines always.
 */
package com.netease.epay.sdk.base.util;

import android.util.Log;

import com.netease.epay.sdk.base.BuildConfig;

public class LogUtil {
    private static final String TAG = "epaysdk";

    public static void d(String msg) {
        if (BuildConfig.LOG_DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
