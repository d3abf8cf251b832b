package im.yixin.gamesdk.f.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class LongParser extends BaseResultParser<Long> {

    @Override
    public Long parseResult(String json) throws Exception {
        return parseLong(json);
    }

    // Accepts a plain number or a JSON object holding a single numeric value
    public Long parseLong(String content) {
        Long lvalue = null;
        try {
            lvalue = Long.parseLong(content);
        } catch (Exception e) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                // With no key or more than one key there is no single value, so the result is null.
                if (jsonObject.length() != 1) {
                    lvalue = null;
                } else {
                    // For example {"count":5} gives 5. A non-numeric value throws JSONException
                    // and gives null.
                    lvalue = jsonObject.getLong(jsonObject.keys().next());
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
                lvalue = null;
            }
        }
        return lvalue;
    }


    @Override
    public boolean handleResult() {
        return true;
    }


}
