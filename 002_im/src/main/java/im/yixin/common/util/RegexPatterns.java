package im.yixin.common.util;

import java.util.regex.Pattern;

/**
 * 电话号码的正则
 */
public final class RegexPatterns {

    /** 手机号码: 可带 +86/86 前缀, 第3分组为11位号码 */
    public static final Pattern MOBILE_PHONE = Pattern.compile("^((\\+?86)?[\\s-]?)?(1[3-9]\\d{9})$");

    /** 固话: 第2分组为带 0 的长途前缀, 第3分组为区号, 第4分组为号码; 前缀与区号可省 */
    public static final Pattern LANDLINE_PHONE = Pattern.compile(
            "^(((?:\\+?86[\\s-]?)?0)?([1-9]\\d{1,2})[\\s-]?)?([2-9]\\d{6,7})$");

    /** 带国家代码的号码: 第2分组为国家代码, 第3分组为号码 */
    public static final Pattern PHONE_WITH_COUNTRY_CODE = Pattern.compile("^(\\+(\\d{1,3})[\\s-]?)?(\\d{5,15})$");

    /** 任意号码: 可带 "+国家代码 ", 之后为数字与分隔符 */
    public static final Pattern PHONE_NUMBER = Pattern.compile("^(\\+\\d{1,3}[\\s-]+)?[\\d\\s-]{5,20}$");

    /** 号码中的分隔符 */
    public static final Pattern PHONE_SEPARATOR = Pattern.compile("[\\s-]");

    /** 特殊号码: 三位或五位服务号, 95xxx(x), 400/800 号码 */
    public static final Pattern SPECIAL_PHONE = Pattern.compile("^(1\\d{2}|1\\d{4}|95\\d{3,4}|[48]00\\d{7})$");

    /** 开头的国家代码: 第1分组为代码及其后的分隔符 */
    public static final Pattern COUNTRY_CODE = Pattern.compile("^\\+(\\d{1,3}[\\s-]+)");
}
