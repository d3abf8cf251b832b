/*
 * Parses response text as a long, first as a plain number and then as a JSON object with exactly
 * one key whose value is read as a long; any other shape gives null.
 */
package im.yixin.gamesdk.parser;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LongResultParser extends BaseResultParser {

	@Override
	public Object parseResult(String data) throws Exception {
		return parseLong(data);
	}

	public Long parseLong(String data) {
		try {
			long l = Long.parseLong(data);
			return l;
		} catch (Exception e) {
		}
		// Not a plain number: accept a JSON object holding a single numeric value
		try {
			JSONObject jo = new JSONObject(data);
			if (jo.length() != 1) {
				return null;
			}
			Iterator<String> iter = jo.keys();
			String key = iter.next();
			return jo.getLong(key);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

	}

	@Override
	public boolean handleResult() {
		// Returning true means that, when no dataKey is set, HttpRequest2 passes the whole
		// response text here without running extractData.
		return true;
	};


}
