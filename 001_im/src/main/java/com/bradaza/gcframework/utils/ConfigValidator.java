package com.bradaza.gcframework.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Empty means null, an empty string, JSON null or a JSON object without members.
 */
public class ConfigValidator {

    public static boolean isEmpty(Object value) {
        if (value == null || value instanceof JsonElement && ((JsonElement) value).isJsonNull()) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof JsonObject) {
            return ((JsonObject) value).size() == 0;
        }
        return false;
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }
}
