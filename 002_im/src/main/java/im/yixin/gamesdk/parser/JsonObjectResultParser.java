/*
 * Parses response text into an org.json JSONObject; null or empty text gives null, and malformed
 * JSON throws JSONException to the caller.
 */
package im.yixin.gamesdk.parser;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectResultParser extends BaseResultParser {

	public JSONObject parseJsonObject(String data) throws JSONException {
		if (TextUtils.isEmpty(data)) return null;
		return new JSONObject(data);
	};

	@Override
	public Object parseResult(String data) throws Exception {
		return parseJsonObject(data);
	}
}
