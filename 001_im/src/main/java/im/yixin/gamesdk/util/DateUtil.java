/*
 * Formats millisecond times as 14 digits, year through second on a 24-hour clock, in the device's
 * default time zone.
 */
package im.yixin.gamesdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化工具，订单时间使用
 */
public class DateUtil {

    private static final String PATTERN = "yyyyMMddHHmmss";

    public static String formatCurrentTime() {
        return formatTime(System.currentTimeMillis());
    }

    /**
     * @param time 毫秒级时间戳
     */
    public static String formatTime(long time) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(PATTERN, Locale.CHINA).format(new Date(time));
    }
}
