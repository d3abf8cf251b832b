package com.netease.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One JSON object for the Lua side. toString is the JSON text; toSlashString is the same text with
 * its backslashes and quotes escaped by a backslash, as it goes through nativeCallLua into a Lua
 * string.
 */
public class JsonUtil {
    private JSONObject mJson = new JSONObject();

    public void put(String key, boolean value) {
        putValue(key, value);
    }

    public void put(String key, int value) {
        putValue(key, value);
    }

    public void put(String key, float value) {
        putValue(key, value);
    }

    public void put(String key, String value) {
        putValue(key, value);
    }

    private void putValue(String key, Object value) {
        try {
            mJson.put(key, value);
        } catch (JSONException e) {
            android.util.Log.e("JsonUtil", "put " + key + " failed", e);
        }
    }

    public void Clear() {
        mJson = new JSONObject();
    }

    @Override
    public String toString() {
        return mJson.toString();
    }

    public String toSlashString() {
        return toSlashString(toString());
    }

    public static String toSlashString(String json) {
        return json.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
