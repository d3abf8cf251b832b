package im.yixin.gamesdk.exception;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A failed SDK request: its code and the reply, the server's own or one built from code and msg.
 */
public class YXGameSdkException extends Exception {

    private final int code;
    private final JSONObject response;

    public YXGameSdkException(int code, JSONObject response) {
        super(String.valueOf(response));
        this.code = code;
        this.response = response;
    }

    public YXGameSdkException(int code, String msg) {
        super(msg);
        this.code = code;
        this.response = new JSONObject();
        try {
            response.put("code", code).put("msg", msg);
        } catch (JSONException ignore) {
        }
    }

    public int getCode() {
        return code;
    }

    public JSONObject getResponse() {
        return response;
    }
}
