/*
 * Each method forwards to the Logger call of the matching level with the caller's class. e passes
 * null as Logger.error's third argument.
 */
package im.yixin.util;

import im.yixin.common.log.Logger;

/**
 * Short names for {@link Logger}.
 */
public final class YXLog {

    public static void d(Class cls, String msg) {
        Logger.debug(cls, msg);
    }

    public static void i(Class cls, String msg) {
        Logger.info(cls, msg);
    }

    public static void e(Class cls, String msg) {
        Logger.error(cls, msg, null);
    }
}
