/*
 * Reads an inviter's icon from a JSON object string. Empty or unparsable input gives null, and a
 * missing icon key gives "".
 */
package im.yixin.gamesdk.floater.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请人信息
 */
public class InviteInfo {

    private String icon;

    /**
     * Returns null for empty or malformed input.
     */
    public static InviteInfo fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jsonObj = new JSONObject(json);
            InviteInfo info = new InviteInfo();
            info.icon = jsonObj.optString("icon");
            return info;
        } catch (JSONException e) {
            // The stack trace is printed and the caller only sees the null below.
            e.printStackTrace();
        }
        return null;
    }

    public String getIcon() {
        return icon;
    }
}
