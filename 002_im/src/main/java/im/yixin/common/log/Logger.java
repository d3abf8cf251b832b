package im.yixin.common.log;

import android.util.Log;

/**
 * SDK log. debug, log and info write only in debug mode; warn and error always write.
 */
public final class Logger {
    private static final String TAG = "YXGameSDK";

    /** "YXGameSDK-Name" for class Name, or "YXGameSDK" for messages without a class. */
    private static String getTag(Class cls) {
        return cls == null ? TAG : TAG + "-" + cls.getSimpleName();
    }

    public static void debug(Class cls, String msg) {
        if (DebugUtil.isDebug()) {
            Log.d(getTag(cls), msg);
        }
    }

    public static void debug(String msg) {
        debug(null, msg);
    }

    public static void log(Class cls, String msg) {
        if (DebugUtil.isDebug()) {
            Log.v(getTag(cls), msg);
        }
    }

    public static void log(String msg) {
        log(null, msg);
    }

    public static void info(Class cls, String msg) {
        if (DebugUtil.isDebug()) {
            Log.i(getTag(cls), msg);
        }
    }

    public static void info(String msg) {
        info(null, msg);
    }

    public static void warn(Class cls, String msg) {
        Log.w(getTag(cls), msg);
    }

    public static void warn(String msg) {
        warn(null, msg);
    }

    public static void error(Class cls, String msg, Throwable e) {
        Log.e(getTag(cls), msg, e);
    }
}
