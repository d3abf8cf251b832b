/*
 * Parses a response string into an org.json JSONObject: an empty or null string gives null, and
 * malformed text throws JSONException to the caller.
 */
package im.yixin.gamesdk.f.parser;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectParser extends BaseResultParser<JSONObject> {
    @Override
    public JSONObject parseResult(String json) throws Exception {
        return parseJsonObject(json);
    }

    public JSONObject parseJsonObject(String json) throws JSONException {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new JSONObject(json);
    }
}
