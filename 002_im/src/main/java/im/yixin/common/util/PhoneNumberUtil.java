/*
 * Validates, splits and formats phone number strings. Most checks run a pattern from RegexPatterns
 * and read its capture groups by index, so what each group number holds depends on that pattern's
 * definition. splitPrefixAndNumber chains PHONE_NUMBER validation, findGroupRange, trimRange and
 * separator removal, and formatNumber builds on it. The space formatters instead insert separators
 * at fixed positions without checking for digits. Empty or null input usually yields false or
 * null, though some methods return it unchanged.
 */
package im.yixin.common.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 电话号码相关功能的封装
 */
public class PhoneNumberUtil {

    public static final int MAX_PHONE_LENGTH = 13;

    /**
     * 号码格式化
     *
     * @return 本地号码格式化为 XXX XXXX XXXX
     */
    public static final String formatWithSpaces(String phone) {
        // Spaces go before indexes 3, 7 and 11, so "13812345678" becomes "138 1234 5678". A
        // twelfth character starts a fourth group: "138123456789" becomes "138 1234 5678 9".
        if (TextUtils.isEmpty(phone)) {
            return "";
        }
        String result = "";
        for (int i = 0; i < phone.length(); i++) {
            if (i == 3 || i == 7 || i == 11) {
                result += " ";
            }
            result += phone.charAt(i);
        }
        return result;
    }

    /**
     * 号码格式化
     *
     * @return +(国家code) xxx xxxx xxxx
     */
    public static final String formatWithCountryCode(String countryCode, String phone) {
        // With an empty country code the number is returned without spacing; otherwise ("86",
        // "13812345678") gives "+86 138 1234 5678".
        return TextUtils.isEmpty(countryCode) ? phone : "+" + countryCode + " " + formatWithSpaces(phone);
    }

    /**
     * 检查范围: 去掉范围末尾的非数字字符。
     *
     * @return 范围为空时返回null
     */
    private static final int[] trimRange(String number, final int[] range) {
        // range is a [start, end) pair and is changed in place. The end moves left past trailing
        // non-digits, so [0,3] over "86-..." shrinks to [0,2]. If nothing is left, null is
        // returned.
        while (range[1] > range[0] && !Character.isDigit(number.charAt(range[1] - 1))) {
            range[1]--;
        }
        if (range[1] <= range[0]) {
            return null;
        } else {
            return range;
        }
    }

    /**
     * 号码格式化
     *
     * @param countryCode 国家code
     * @return "+(国家code)-号码"
     */
    public static final String formatWithDash(String countryCode, String phone) {
        return TextUtils.isEmpty(countryCode) ? phone : "+" + countryCode + "-" + phone;
    }

    /**
     * 是否可用的号码
     *
     * @param phone 电话号码
     * @return 是否手机或固话号码
     */
    public static final boolean isPhoneNumber(String phone) {
        return isMobileNumber(phone) || isLandlineNumber(phone);
    }

    /**
     * 是否手机号码
     *
     * @param phone 电话号码
     * @return false 不是手机号码。
     */
    public static final boolean isMobileNumber(String phone) {
        return !TextUtils.isEmpty(phone) && RegexPatterns.MOBILE_PHONE.matcher(phone).matches();
    }

    /**
     * 是否固话号码
     *
     * @param phone 电话号码
     * @return false 不是固话号码。
     */
    public static final boolean isLandlineNumber(String phone) {
        return !TextUtils.isEmpty(phone) && RegexPatterns.LANDLINE_PHONE.matcher(phone).matches();
    }

    /**
     * 是否固话号码，且第3分组有值
     *
     * @param phone 电话号码
     * @return false 不是固话号码或第3分组为空。
     */
    public static final boolean hasExtension(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            Matcher m = RegexPatterns.LANDLINE_PHONE.matcher(phone);
            // start(3) is -1 when group 3 took no part in the match, so this is true only for a
            // match that includes that group.
            return m.matches() && m.start(3) != -1;
        }
        return false;
    }

    /**
     * 分割国家,号码
     *
     * @param input 输入的手机号
     * @return null 格式不在。
     */
    public static final String[] splitPhone(String input) {
        if (!TextUtils.isEmpty(input)) {
            Matcher matcher = RegexPatterns.PHONE_WITH_COUNTRY_CODE.matcher(input);
            if (matcher.matches()) {
                // Either element may be null if its group is optional and took no part in the
                // match.
                return new String[]{matcher.group(2), matcher.group(3)};
            }
        }
        return null;
    }

    /**
     * 国家代码
     */
    public static final String getFirstGroup(String input) {
        String countryCode = input;
        // Null or empty input is returned unchanged, and only non-empty input that fails to match
        // gives null; getSecondGroup and getNationalNumber follow the same rule.
        if (!TextUtils.isEmpty(input)) {
            Matcher matcher = RegexPatterns.PHONE_WITH_COUNTRY_CODE.matcher(input);
            if (matcher.matches()) {
                countryCode = matcher.group(2);
            } else {
                countryCode = null;
            }
        }
        return countryCode;
    }

    /**
     * 号码
     */
    public static final String getSecondGroup(String input) {
        String number = input;
        if (!TextUtils.isEmpty(input)) {
            Matcher matcher = RegexPatterns.PHONE_WITH_COUNTRY_CODE.matcher(input);
            if (matcher.matches()) {
                number = matcher.group(3);
            } else {
                number = null;
            }
        }
        return number;
    }

    /**
     * 分割国家,号码
     *
     * @param number 输入的手机号
     * @return null 格式不在。
     */
    public static final String[] splitPrefixAndNumber(String number) {
        if (!TextUtils.isEmpty(number)) {
            if (RegexPatterns.PHONE_NUMBER.matcher(number).matches()) {
                int[] range = findGroupRange(number);
                // The assignment inside the condition keeps the trimmed range. A prefix made only
                // of non-digits rejects the whole number, whereas finding no prefix leaves range
                // null and makes the full input restNumber.
                if (range != null && (range = trimRange(number, range)) == null) {
                    return null;
                }

                // 国家代码
                String countryCode = range != null ? number.substring(range[0], range[1]) : null;

                // 号码
                String restNumber = range != null ? number.substring(range[1]) : number;
                // restNumber starts at the trimmed end, so non-digits cut from the prefix land
                // here and are dropped if PHONE_SEPARATOR matches them. A remainder made only of
                // separators yields null.
                if (!TextUtils.isEmpty(restNumber)) {
                    restNumber = RegexPatterns.PHONE_SEPARATOR.matcher(restNumber).replaceAll("");
                    if (!TextUtils.isEmpty(restNumber)) {
                        return new String[]{countryCode, restNumber};
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获得正常显示的电话号码（国内电话号码不带国家代号）。
     *
     * @param phone 合法的11位手机号。
     */
    public static final String getNationalNumber(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            Matcher matcher = RegexPatterns.MOBILE_PHONE.matcher(phone);
            if (matcher.matches()) {
                phone = matcher.group(3);
            } else {
                phone = null;
            }
        }
        return phone;
    }

    /**
     * 分割固话
     *
     * @param number 输入的手机号
     * @return null 格式不在。
     */
    public static final String[] splitGroups(String number) {
        String[] splits = null;
        if (!TextUtils.isEmpty(number)) {
            Matcher matcher = RegexPatterns.LANDLINE_PHONE.matcher(number);
            if (matcher.matches()) {
                // Index 0 holds the whole match and indexes 1..groupCount the groups, with null
                // for any group that took no part.
                splits = new String[matcher.groupCount() + 1];
                for (int i = 0; i < splits.length; i++) {
                    splits[i] = matcher.group(i);
                }
            }
        }
        return splits;
    }

    /**
     * 获得标准号码的简化格式
     *
     * @param phone 合法的号码
     */
    public static final String normalizeNumber(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            Matcher m = RegexPatterns.LANDLINE_PHONE.matcher(phone);
            if (m.matches()) {
                // There are three cases, chosen by which groups matched. Without group 3, only
                // group 4's text is kept. With group 2, the text runs from the last character of
                // group 2 to the end of group 4. Otherwise "0" is prefixed to the text from group
                // 3 through group 4, including whatever lies between them.
                if (m.start(3) == -1) {
                    phone = phone.substring(m.start(4), m.end(4));
                    return phone;
                }
                if (m.start(2) != -1) {
                    phone = phone.substring(m.end(2) - 1, m.end(4));
                    return phone;
                }
                phone = "0" + phone.substring(m.start(3), m.end(4));
            } else {
                phone = null;
            }
        }
        return phone;
    }

    /**
     * 移除所有的分隔符
     */
    public static final String removeSeparators(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            Matcher matcher = RegexPatterns.PHONE_SEPARATOR.matcher(phone);
            phone = matcher.replaceAll("");
        }
        return phone;
    }

    /**
     * 是否是特殊号码
     */
    public static final boolean isSpecialNumber(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            Matcher m = RegexPatterns.SPECIAL_PHONE.matcher(phone);
            return m.matches();
        }
        return false;
    }

    /**
     * Checks the shape that formatWithSpaces produces, chosen by total length: under 4 is digits
     * only, 4–8 is "ddd d+", 9–13 is "ddd dddd d+", 14–19 is "ddd dddd dddd d+", and 20 or more
     * always fails. "138 1234 5678" has length 13 and matches the third form.
     */
    public static boolean isFormattedNumber(String number) {
        if (!TextUtils.isEmpty(number)) {
            String pattern = "";

            if (number.length() < 4) {
                pattern = "\\d*";
            } else if (number.length() < 9) {
                pattern = "\\d{3}\\s\\d+";
            } else if (number.length() < 14) {
                pattern = "\\d{3}\\s\\d{4}\\s\\d+";
            } else if (number.length() < 20) {
                pattern = "\\d{3}\\s\\d{4}\\s\\d{4}\\s\\d+";
            } else {
                return false;
            }

            return Pattern.matches(pattern, number);
        }

        return false;
    }

    /**
     * 号码格式化
     *
     * @return +countryCode-号码
     */
    public static final String formatNumber(String number) {
        // When no country code is found, result[0] is null and formatWithDash returns the bare
        // number; a failed split gives null.
        String[] result = splitPrefixAndNumber(number);
        return result != null ? formatWithDash(result[0], result[1]) : null;
    }

    /**
     * 查找分组
     */
    private static final int[] findGroupRange(String phone) {
        int[] range = null;
        if (!TextUtils.isEmpty(phone)) {
            // find() takes the first COUNTRY_CODE match anywhere in the string rather than a full
            // match, and the range is group 1's [start, end). If group 1 took no part, both bounds
            // are -1, trimRange turns that into null, and splitPrefixAndNumber returns null.
            Matcher matcher = RegexPatterns.COUNTRY_CODE.matcher(phone);
            if (matcher.find()) {
                range = new int[]{matcher.start(1), matcher.end(1)};
            }
        }
        return range;
    }
}
