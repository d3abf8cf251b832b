/*
 * Reads single values out of JSON text. Each opt method parses the whole string into a JSONObject
 * through parseJsonObject, asks hasValidValue whether the key holds a usable value, and otherwise
 * returns a caller-supplied default. Parse errors and type mismatches are caught inside, so
 * callers get defaults or null instead of exceptions. Nothing is cached, so reading several keys
 * from one string parses it once per call; optStringFromObject and hasValidValue take an already
 * parsed object instead.
 */
package im.yixin.common.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParserUtil {

    public static final String TAG = "JsonParserUtl";

    /**
     * Key strings as they appear in the JSON. Lookups are exact and case-sensitive, so each value,
     * such as FRIEND_ID's "frideId", must match the sender's key character for character.
     */
    public static interface JsonKeys {

        public static final String UID = "uid";

        public static final String MESSAGE = "message";

        public static final String FRIEND_ID = "frideId";

        public static final String TITLE = "title";

        public static final String KEY = "key";

        public static final String TIP = "tip";

        public static final String URL = "url";

    }

    /**
     * 获取int类型返回值
     */
    public static final int optInt(final String params,
                                   final String key, final int defaultValue) {
        int result = defaultValue;
        if (!TextUtils.isEmpty(params)) {
            final JSONObject jsonData = parseJsonObject(params);
            if (jsonData != null) {
                try {
                    // getInt also converts numeric text and truncates decimals, so {"n":"5"} and
                    // {"n":5.7} both give 5. {"n":"abc"} throws instead, and the catch leaves
                    // defaultValue.
                    if (hasValidValue(jsonData, key)) {
                        result = jsonData.getInt(key);
                    }
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    /**
     * Returns the raw stored object (String, Integer, JSONObject, JSONArray and so on) typed as
     * Object, so the caller must cast; T only types defaultValue. Any value that hasValidValue
     * rejects, including JSON null and the text "null", yields defaultValue.
     */
    public static <T> Object optValue(String params, String key, T defaultValue) {
        Object obj = defaultValue;
        if (!TextUtils.isEmpty(params)) {
            final JSONObject jsonData = parseJsonObject(params);
            if (jsonData != null) {
                try {
                    if (defaultValue == null) {
                        if (hasValidValue(jsonData, key)) {
                            obj = jsonData.get(key);
                        } else {
                            obj = null;
                        }
                    } else {
                        Object value = defaultValue;
                        if (hasValidValue(jsonData, key)) {
                            value = jsonData.get(key);
                        }
                        if (value != null) {
                            obj = value;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return obj;
    }

    /**
     * 获取string类型返回值
     */
    public static String optString(final String params, final String key) {
        return optStringWithDefault(params, key, "");
    }

    /**
     * 获取string类型返回值
     */
    public static String optStringWithDefault(final String params,
                                              final String key, final String defaultValue) {
        String result = defaultValue;
        if (!TextUtils.isEmpty(params)) {
            final JSONObject jsonData = parseJsonObject(params);
            if (jsonData != null) {
                result = optStringFromObject(jsonData, key, defaultValue);
            }
        }
        return result;
    }

    /**
     * 根据JsonObject获取string类型返回值
     */
    public static String optStringFromObject(final JSONObject jsonData,
                                             final String key, final String defaultValue) {
        String result = defaultValue;
        if (jsonData != null) {
            String value = null;
            try {
                // A missing or invalid key maps to "", which the isEmpty check below turns into
                // defaultValue, just as a stored empty string does. Non-string values come back as
                // their text, so {"k":12} gives "12".
                value = hasValidValue(jsonData, key) ? jsonData
                        .getString(key) : "";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(value)) {
                result = value;
            }
        }
        return result;
    }

    /**
     * 手动解析
     */
    public static <T> List<T> toList(JSONArray array) {
        // Yields null rather than an empty list for a null or empty array, and also when any get
        // fails. Elements are the raw JSON values, including JSONObject.NULL. The (T) cast is
        // unchecked, so a wrong T only fails where the caller reads an element.
        List<T> array2List = null;
        if (array != null && array.length() != 0) {
            try {
                array2List = new ArrayList<T>();
                for (int i = 0; i < array.length(); i++) {
                    array2List.add((T) array.get(i));
                }
            } catch (JSONException e) {
                array2List = null;
            }
        }
        return array2List;
    }

    /**
     * 解析JSON字符串，失败返回null
     */
    public static JSONObject parseJsonObject(String params) {
        JSONObject jsonData = null;

        try {
            // Any failure, including malformed text, is caught and logged together with the full
            // input, and null is returned; every caller here checks for null before use.
            jsonData = new JSONObject(params);
        } catch (Exception e) {
            Log.i(TAG, "parseJsonObject error + params=" + params);
        }
        return jsonData;
    }

    /**
     * 判断Key下是否存在合法的value
     */
    public static boolean hasValidValue(JSONObject jsonObject, String key) {
        // jsonObject must be non-null. The value is judged by its string form, so JSON null and
        // any casing of the text "null" count as absent, while numbers, booleans and even an empty
        // array "[]" count as valid.
        if (jsonObject.has(key)) {
            String value;
            try {
                value = jsonObject.getString(key);
                if (!TextUtils.isEmpty(value)
                        && !TextUtils.equals("null", value.toLowerCase())) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 获取JSON中int字段
     */
    public static final int optIntOrZero(String params, String key) {
        return optInt(params, key, 0);
    }

    /**
     * 获取JSONArry
     */
    public static JSONArray optJSONArray(String params, String key) {
        JSONArray result = null;
        if (!TextUtils.isEmpty(params)) {
            final JSONObject jsonData = parseJsonObject(params);
            if (jsonData != null) {
                try {
                    if (hasValidValue(jsonData, key)) {
                        // A valid value that is not a JSONArray, such as a string holding array
                        // text, makes getJSONArray throw, so the result stays null.
                        result = jsonData.getJSONArray(key);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
