package com.netease.unisdk.ngvoice2.log;

import android.util.Log;

/** Stand-in (voice SDK, second generation): its log, with String.format arguments. */
public final class L {
    private L() {
    }

    public static void d(String tag, String msg, Object... args) {
        Log.d(tag, args.length == 0 ? msg : String.format(msg, args));
    }

    public static void e(String tag, String msg, Object... args) {
        Log.e(tag, args.length == 0 ? msg : String.format(msg, args));
    }
}
