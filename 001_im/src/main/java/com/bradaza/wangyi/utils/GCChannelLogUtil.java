/*
 * Logs a throwable's full stack trace at error level, under the channel tag unless a tag is given.
 */
package com.bradaza.wangyi.utils;

import android.util.Log;

import com.bradaza.gcframework.GCChannelBaseAccess;

/**
 * The channel adapter's error log.
 */
public class GCChannelLogUtil {

    public static void e(Throwable t) {
        e(GCChannelBaseAccess.CHANNEL_LOG_TAG, t);
    }

    public static void e(String tag, Throwable t) {
        Log.e(tag, Log.getStackTraceString(t));
    }
}
