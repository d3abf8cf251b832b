package im.yixin.open.sdk.util;

import android.util.Log;

/**
 * Stand-in (YX open SDK): its log.
 */
public class SDKLogger {

    public static void i(Class<?> cls, String msg) {
        Log.i(cls.getSimpleName(), msg);
    }

    public static void e(Class<?> cls, String msg, Throwable t) {
        Log.e(cls.getSimpleName(), msg, t);
    }
}
