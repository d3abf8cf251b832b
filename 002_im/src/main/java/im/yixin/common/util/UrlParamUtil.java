/*
 * Parses a URL query string such as "a=b&c=d" into a HashMap. It does no URL decoding.
 */
package im.yixin.common.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Url解析工具类
 */
public class UrlParamUtil {

	/**
	 * 将query字符串形式的参数转成键值对的map,形如a=b&b=c
	 * @param query 参数字符串
	 * @return key-value形式的map
	 */
	public static Map<String, String> parseQuery(String query) {
		if (TextUtils.isEmpty(query)) {
			return null;
		}

		// An input made only of separators, such as "&&", splits to a zero-length array, so the
		// method returns null.
		String[] params = query.split("&");
		if (params.length == 0) {
			return null;
		}
		Map<String, String> data = new HashMap<String, String>();
		for (String temp : params) {
			String t[] = temp.split("=");
			// A pair without "=" is dropped. Only the first two parts are kept, so "a=b=c" maps a
			// to b. A repeated key keeps its last value.
			if (t.length >= 2) {
				data.put(t[0], t[1]);
			}
		}
		return data;
    }
}
