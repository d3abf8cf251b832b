/*
 * Small string helpers: membership in an array, number parsing with a fallback, and a check for
 * any non-empty value.
 */
package com.netease.loginapi.util;

import android.text.TextUtils;

public class Commons {

    /**
     * TextUtils.equals lets a null value match a null entry; a null array gives false.
     */
    public static boolean inArray(String value, String[] array) {
        if (array != null) {
            for (String item : array) {
                if (TextUtils.equals(item, value)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Text that is not a whole number gives def.
     */
    public static int asInt(String value, int def) {
        // parseInt rejects null, empty text and padding, so " 7" gives def.
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * True when at least one value is non-empty.
     */
    public static boolean notEmpty(String... values) {
        // A call with no arguments or a null array gives false.
        if (values != null) {
            for (String value : values) {
                if (!TextUtils.isEmpty(value)) {
                    return true;
                }
            }
        }
        return false;
    }
}
