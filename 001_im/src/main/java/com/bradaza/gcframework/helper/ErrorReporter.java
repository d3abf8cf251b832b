package com.bradaza.gcframework.helper;

import com.bradaza.gcframework.utils.GCLogUtil;

/**
 * Records the framework's errors in its log.
 */
public class ErrorReporter {

    public static void reportError(int code, String message) {
        GCLogUtil.e("error", code, message);
    }

    public static void report(String message) {
        GCLogUtil.e("error", message);
    }
}
