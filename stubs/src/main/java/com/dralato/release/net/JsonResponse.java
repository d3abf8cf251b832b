package com.dralato.release.net;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the release SDK's JSON answer handler: the reply parsed as a JSON object; unparsable text is an error. */
public abstract class JsonResponse implements IHttpResponse {
    @Override
    public void onResponse(String body) {
        JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            requestError("bad reply: " + body);
            return;
        }
        requestSuccess(json);
    }

    public abstract void requestSuccess(JSONObject response);
}
