/*
 * Gates every Android Log call behind one static switch, so each verbose, debug, info, warn and
 * error call, with or without a Throwable, prints nothing until setEnabled(true) is called.
 */
package com.netease.mobidroid.log;

import android.util.Log;

public final class Logger {
    /**
     * Starts false, so all logging is off by default; the switch is shared by every caller in the
     * process.
     */
    private static boolean enabled = false;

    static public void verbose(String tag, String msg){
        if (enabled)
            Log.v(tag, msg);
    }

    static public void verbose(String tag
            , String msg, Throwable tr){
        if (enabled)
            Log.v(tag, msg, tr);
    }

    /**
     * Takes effect for every later call from any class, including the lifecycle messages the
     * page-view code logs at error level.
     */
    static public void setEnabled(boolean state)
    {
        enabled = state;
    }

    static public void debug(String tag, String msg) {
        if (enabled)
            Log.d(tag, msg);
    }

    static public void debug(String tag, String msg, Throwable tr) {
        if (enabled)
            Log.d(tag, msg, tr);
    }

    static public void info(String tag, String msg) {
        if (enabled)
            Log.i(tag, msg);
    }

    static public void info(String tag, String msg, Throwable tr) {
        if (enabled)
            Log.i(tag, msg, tr);
    }

    static public void warn(String tag, String msg) {
        if (enabled)
            Log.w(tag, msg);
    }

    static public void warn(String tag, String msg, Throwable tr) {
        if (enabled)
            Log.w(tag, msg, tr);
    }

    static public void error(String tag, String msg) {
        if (enabled)
            Log.e(tag, msg);
    }

    static public void error(String tag, String msg, Throwable tr) {
        if (enabled)
            Log.e(tag, msg, tr);
    }
}
