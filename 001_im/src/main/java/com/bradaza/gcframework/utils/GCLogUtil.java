package com.bradaza.gcframework.utils;

import android.util.Log;

import com.bradaza.gcframework.config.FlagValues;

/**
 * The framework's log: the parts of one entry are joined with spaces, a Throwable with its stack.
 */
public class GCLogUtil {

    public static void log(Object... parts) {
        Log.i(FlagValues.LOG_TAG, join(parts));
    }

    public static void debug(Object... parts) {
        Log.d(FlagValues.LOG_TAG, join(parts));
    }

    public static void e(Object... parts) {
        Log.e(FlagValues.LOG_TAG, join(parts));
    }

    private static String join(Object[] parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(part instanceof Throwable ? Log.getStackTraceString((Throwable) part) : String.valueOf(part));
        }
        return sb.toString();
    }
}
