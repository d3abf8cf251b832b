/*
 * Static helpers that read single fields out of JSON text without throwing. Each getter parses the
 * whole string with parseJsonObject, checks the key with hasNonNullValue, and falls back to a
 * caller default when the text is empty or unparseable, the key is missing, or the value is
 * unusable. Nothing is cached, so reading several keys parses the same text several times.
 * JsonKeys gathers key names for callers.
 */
package im.yixin.common.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	public static final String TAG = "JsonParserUtl";

	/**
	 * Returns null rather than throwing when the text is not a JSON object, so callers only need a
	 * null check.
	 */
	public static JSONObject parseJsonObject(String paramsJson) {
		JSONObject ret = null;
		try {
			ret = new JSONObject(paramsJson);
		} catch (Exception e) {
			Log.i(TAG, "parseJsonObject error + params=" + paramsJson);
		}

		return ret;
	}
	
	/**
	 * A value that is present but not an int, such as "abc", throws inside getInt and is caught,
	 * so def is returned.
	 */
	public static final int getInt(String paramsJson, String key, int def) {
		if (TextUtils.isEmpty(paramsJson))
			return def;
			
		JSONObject tmp = parseJsonObject(paramsJson);
		if (tmp == null)
			return def;
		
		try {
			return hasNonNullValue(tmp, key) ? tmp.getInt(key):def;
		} catch (Exception e) {
		}
		return def;
	}

	/**
	 * Returns the raw stored object, such as a String, Integer, JSONObject or JSONArray, and the
	 * caller must cast it. With a null def, a missing key gives null.
	 */
	public static <T> Object getValue(String paramsJson, String key,T def){
		if(TextUtils.isEmpty(paramsJson)){
			return def;
		}
		JSONObject tmp = parseJsonObject(paramsJson);
		if (tmp == null)
			return def;
		try {
			if(def==null){
				return hasNonNullValue(tmp, key) ? tmp.get(key) : null;
			}else{
				Object obj = hasNonNullValue(tmp, key) ? tmp.get(key):def ;
				return obj==null?def:obj;
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
		return def;
	}

	
	
	public static final int getIntOrZero(String paramsJson,String key){
		return getInt(paramsJson, key, 0);
	}
	
	public static String getString(final String paramsJson, String key) {
		return getStringOrDefault(paramsJson, key, "");
	}

	/**
	 * 将数组转化为List
	 * */
	public static <T> List<T> toList(JSONArray jsonArray) {
		List<T> t = null;
		if (jsonArray == null || jsonArray.length() == 0) {
			return t;
		}
		try {
			t = new ArrayList<T>();
			for (int i = 0; i < jsonArray.length(); i++) {
				T tmp = (T) jsonArray.get(i);
				t.add(tmp);
			}
		} catch (JSONException e) {
			return null;
		}
		return t;
	}

	public static String getStringOrDefault(final String paramsJson, String key, String aDefalutValue) {
		if (TextUtils.isEmpty(paramsJson)) {
			return aDefalutValue;
		}
		JSONObject tmp = parseJsonObject(paramsJson);
		if (tmp == null) {
			return aDefalutValue;
		} else {
			return optString(tmp, key, aDefalutValue);
		}
	}

	/**
	 * An empty value is treated like a missing one, so {"k":""} returns aDefaultValue.
	 */
	public static String optString(JSONObject aSource, final String key, String aDefaultValue) {
		if (aSource == null) {
			return aDefaultValue;
		}
		String ret = null;
		try {
			ret = hasNonNullValue(aSource, key) ? aSource.getString(key):"";
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return TextUtils.isEmpty(ret) ? aDefaultValue : ret;
	}

	/**
	 * Returns null when the key is missing or its value is not an array, because getJSONArray's
	 * JSONException is caught.
	 */
	public static JSONArray getJSONArray(String paramsJson, String key) {
		if (TextUtils.isEmpty(paramsJson)) {
			return null;
		}
		JSONObject tmp = parseJsonObject(paramsJson);
		if (tmp == null)
			return null;
		JSONArray ret = null;
		try {
			ret = hasNonNullValue(tmp, key) ? tmp.getJSONArray(key):null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;

	}

	public static interface JsonKeys {
		String URL = "url";
		String UID = "uid";
		String MESSAGE = "message";
		String FRIEND_ID = "frideId";
		String TITLE = "title";
		String KEY = "key";
		String TIP = "tip";
	}


	/**
	 * A key counts as set only if its string form is non-empty and is not "null" in any letter
	 * case, so {"k":"NULL"} and {"k":""} both read as absent to every getter here.
	 */
	public static boolean hasNonNullValue(JSONObject jsonObject ,String aName){
		if(!jsonObject.has(aName)){
			return false;
		}
		try {
			String value = jsonObject.getString(aName);
			if (!TextUtils.isEmpty(value)) {
				return !TextUtils.equals("null", value.toLowerCase());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
}
