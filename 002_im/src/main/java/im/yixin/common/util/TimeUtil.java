/*
 * Converts day counts to seconds and formats millisecond times as date text, both through one
 * private helper that builds a new Chinese-locale formatter on each call.
 */
package im.yixin.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /** 一天的毫秒数 */
    public static final long TIME_1DAY = 24L * 60 * 60 * 1000;

    public static long daysToSeconds(int days) {
        // The 24L widens the product to long before it grows, so 30 days gives 2,592,000 and large
        // day counts do not overflow int.
        return days * 24L * 60 * 60;
    }

    /**
     * "2020-09-13" for a time in milliseconds; null gives "".
     */
    public static String formatDate(Long time) {
        return format("yyyy-MM-dd", time);
    }

    /**
     * "2020年9月13日" for a time in milliseconds; null gives "".
     */
    public static String formatChineseDate(Long time) {
        return format("yyyy年M月d日", time);
    }

    private static String format(String pattern, Long time) {
        if (time == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }
}
