/*
 * Wraps android.util.Log with a per-class tag; info and debug output appear only when
 * DebugUtil.isDebug() is true, while error and logError always log.
 */
package im.yixin.paysdk;

import android.util.Log;

import im.yixin.common.log.DebugUtil;

public final class PayLogger {
    private static String getTag(Class cls) {
        // A null class yields the bare prefix "YXGameSDK-"; otherwise PayUtils.class, for example,
        // gives "YXGameSDK-PayUtils".
        return "YXGameSDK-" + (cls == null ? "" : cls.getSimpleName());
    }

    public static void info(Class cls, String msg) {
        if (DebugUtil.isDebug()) {
            Log.i(getTag(cls), msg);
        }
    }

    public static void error(Class cls, String msg, Throwable e) {
        if (e != null) {
            Log.e(getTag(cls), msg, e);
        } else {
            Log.e(getTag(cls), msg);
        }
    }

    public static void debug(Class cls, String msg) {
        if (DebugUtil.isDebug()) {
            Log.d(getTag(cls), msg);
        }
    }

    public static void logError(Class cls, String msg) {
        Log.e(getTag(cls), msg);
    }
}
