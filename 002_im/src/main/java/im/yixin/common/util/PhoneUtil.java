/*
 * Formats, checks and splits phone-number strings. The checks and splits match input against the
 * precompiled regexes in PhonePatterns (mobile, fixed line, full number, country code, prefix plus
 * subscriber, separator, special number) and read results from their numbered capture groups.
 * Formatting inserts spaces or a dash with a "+" country code. splitExtension combines a
 * FULL_NUMBER check, a COUNTRY_CODE search, trailing-character trimming and separator removal to
 * return a {countryCode, number} pair. Empty input returns false, null or the input itself.
 */
package im.yixin.common.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneUtil {
    public static final int PHONE_LENGTH = 13;

    /**
     * Inserts a space before characters 3, 7 and 11, so "12345678901" becomes "123 4567 8901". It
     * does not check that the characters are digits.
     */
    public static final String formatWithSpaces(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }

        String formatted = "";
        for (int i = 0; i < str.length(); i++) {
            if (i == 3 || i == 7 || i == 11) {
                formatted+=" ";
            }
            formatted += str.charAt(i);
        }
        return formatted;
    }

    /**
     * Without a country code the number is returned unspaced. With one, "86" and "12345678901"
     * give "+86 123 4567 8901".
     */
    public static final String formatWithCountryCode(String countryCode, String number) {
        if (TextUtils.isEmpty(countryCode)) {
            return number;
        }
        return "+" + countryCode + " " + formatWithSpaces(number);
    }

    public static final String formatWithDash(String countryCode, String number) {
        if (TextUtils.isEmpty(countryCode)) {
            return number;
        }
        return "+" + countryCode + "-" + number;
    }

    /**
     * Returns null when splitExtension cannot split the input. If splitExtension returns a null
     * country code, formatWithDash returns the number alone.
     */
    public static final String formatWithDashFromParts(String number) {
        String[] parts = splitExtension(number);
        if (parts != null) {
            return formatWithDash(parts[0], parts[1]);
        }
        return null;
    }

    public static final boolean isPhoneNumber(String str) {
        return isMobileNumber(str) || isFixedPhone(str);
    }

    /**
     * The pattern is chosen by total length, so partly typed input can pass. For example, "123
     * 4567 8" has length 10 and is checked against three digits, a space, four digits, a space,
     * then at least one digit. Input of 20 characters or more is rejected.
     */
    public static boolean isSpacedFormat(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }

        String pattern;
        if (str.length() < 4) {
            pattern = "\\d*";
        } else if (str.length() < 9) {
            pattern = "\\d{3}\\s\\d+";
        } else if (str.length() < 14) {
            pattern = "\\d{3}\\s\\d{4}\\s\\d+";
        } else if (str.length() < 20) {
            pattern = "\\d{3}\\s\\d{4}\\s\\d{4}\\s\\d+";
        } else {
            return false;
        }
        return Pattern.matches(pattern, str);
    }

    public static final boolean isMobileNumber(String str) {
        return !TextUtils.isEmpty(str) && PhonePatterns.MOBILE_NUMBER.matcher(str).matches();
    }

    public static final boolean isFixedPhone(String str) {
        return !TextUtils.isEmpty(str) && PhonePatterns.FIXED_PHONE.matcher(str).matches();
    }

    /**
     * True only when FIXED_PHONE matches the whole string and its third group took part in the
     * match. start(3) is -1 when that group did not participate.
     */
    public static final boolean hasExtension(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        Matcher m = PhonePatterns.FIXED_PHONE.matcher(str);
        return m.matches() && m.start(3) != -1;
    }

    /**
     * Moves range[1] left past trailing non-digits and writes into the array it was given. It
     * returns null when no digit is left between the two ends.
     */
    private static final int[] trimRange(String src, int[] range) {
        while (range[1] > range[0] && !Character.isDigit(src.charAt(range[1] - 1))) {
            --range[1];
        }
        if (range[1] > range[0]) {
            return range;
        }
        return null;
    }

    /**
     * The country code ends at the trimmed range end, and the number starts there, so trimmed
     * non-digit characters begin the number and are then removed if NUMBER_SEPARATOR matches them.
     * When no country code is found, the whole input is the number and the first element is null.
     */
    public static final String[] splitExtension(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }

        Matcher m = PhonePatterns.FULL_NUMBER.matcher(str);
        if (!m.matches()) {
            return null;
        }

        int[] groupRange = findGroupRange(str);
        if (groupRange != null) {
            groupRange = trimRange(str, groupRange);
            if (groupRange == null) {
                return null;
            }
        }

        String countryCode = (groupRange != null) ? str.substring(groupRange[0], groupRange[1]) : null;
        String number = (groupRange != null) ? str.substring(groupRange[1]) : str;
        if (TextUtils.isEmpty(number)) {
            return null;
        }

        Matcher spaceRemove = PhonePatterns.NUMBER_SEPARATOR.matcher(number);
        number = spaceRemove.replaceAll("");
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        return new String[] { countryCode, number };
    }

    public static final String[] splitPhoneParts(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }

        Matcher m = PhonePatterns.PREFIX_AND_SUBSCRIBER.matcher(str);

        // Returns groups 2 and 3 of PREFIX_AND_SUBSCRIBER, either of which can be null if that
        // group did not take part.
        return m.matches() ? new String[] { m.group(2), m.group(3) } : null;
    }

    public static final String getPrefixPart(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }

        Matcher m = PhonePatterns.PREFIX_AND_SUBSCRIBER.matcher(str);
        if (m.matches()) {
            return m.group(2);
        }
        return null;
    }

    public static final String getSubscriberPart(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }

        Matcher m = PhonePatterns.PREFIX_AND_SUBSCRIBER.matcher(str);
        if (m.matches()) {
            return m.group(3);
        }
        return null;
    }

    public static final String getMobileBody(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }

        Matcher m = PhonePatterns.MOBILE_NUMBER.matcher(str);
        if (m.matches()) {
            return m.group(3);
        }
        return null;
    }

    /**
     * Element 0 is the whole match, and elements 1 to groupCount are the groups, left null when a
     * group did not participate.
     */
    public static final String[] getAllGroups(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }

        Matcher m = PhonePatterns.FIXED_PHONE.matcher(str);
        if (!m.matches()) {
            return null;
        }

        String[] result = new String[m.groupCount() + 1];
        for (int i = 0; i < result.length; i++) {
            result[i] = m.group(i);
        }
        return result;
    }

    /**
     * With no group 3, only group 4 is returned. With group 2, the result starts at the last
     * character of group 2 and runs to the end of group 4. Otherwise "0" is put before the text
     * from group 3 through group 4.
     */
    public static final String normalizeNumber(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }

        Matcher m = PhonePatterns.FIXED_PHONE.matcher(str);
        if (!m.matches()) {
            return null;
        }

        if (m.start(3) == -1) {
            return str.substring(m.start(4), m.end(4));
        }

        if (m.start(2) != -1) {
            return str.substring(m.end(2) - 1, m.end(4));
        }
        return "0" + str.substring(m.start(3), m.end(4));
    }

    public static final String removeSpaces(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        return PhonePatterns.NUMBER_SEPARATOR.matcher(str).replaceAll("");
    }

    /**
     * Uses find, not matches, so the country code can appear anywhere in the string, and only its
     * first occurrence is used.
     */
    private static final int[] findGroupRange(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        Matcher m = PhonePatterns.COUNTRY_CODE.matcher(str);
        return m.find() ? new int[]{ m.start(1), m.end(1) } : null;
    }

    public static final boolean isSpecialNumber(String str) {
        return !TextUtils.isEmpty(str) && PhonePatterns.SPECIAL_NUMBER.matcher(str).matches();
    }

}
