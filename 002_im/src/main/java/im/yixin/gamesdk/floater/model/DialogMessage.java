/*
 * Parses popup messages from a JSON array string and exposes their fields. fromJsonArray reads
 * every object field by field with opt lookups, so a missing key gives an empty string, 0 or false
 * instead of failing. getTypeName, hasButton and isCloseAble turn type, url together with
 * buttonCopy, and enableClose into strings for tracking.
 */
package im.yixin.gamesdk.floater.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 弹窗消息: type 5 is a text message (with an optional button that opens url), type 4 an image
 * message (tapping the image opens url).
 */
public class DialogMessage {

    private String id;
    private int type;
    private String title;
    private String content;
    private String url;
    private String buttonCopy;
    private String imageUrl;
    private boolean enableClose;

    public static List<DialogMessage> fromJsonArray(String json) throws JSONException {
        List<DialogMessage> messages = new ArrayList<>();
        // A null or empty string gives an empty list. Text that is not a JSON array, or an element
        // that is not an object, throws JSONException to the caller.
        if (TextUtils.isEmpty(json)) {
            return messages;
        }
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObj = array.getJSONObject(i);
            DialogMessage message = new DialogMessage();
            message.id = jsonObj.optString("id");
            // A missing or non-numeric type gives 0, which getTypeName then reports as "0".
            message.type = jsonObj.optInt("type");
            message.title = jsonObj.optString("title");
            message.content = jsonObj.optString("content");
            message.url = jsonObj.optString("url");
            message.buttonCopy = jsonObj.optString("buttonCopy");
            message.imageUrl = jsonObj.optString("imageUrl");
            // Only true or the string "true" gives true; a missing key or any other value gives
            // false, so isCloseAble returns "false".
            message.enableClose = jsonObj.optBoolean("enableClose");
            messages.add(message);
        }
        return messages;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    /**
     * The type as tracked: "text" (5), "image" (4), else the number.
     */
    public String getTypeName() {
        if (type == 5) {
            return "text";
        } else if (type == 4) {
            return "image";
        }
        return String.valueOf(type);
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getButtonCopy() {
        return buttonCopy;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean getEnableClose() {
        return enableClose;
    }

    /**
     * "true" when the popup shows a button: a URL and a button text (tracked as a string).
     */
    public String hasButton() {
        // For example, url "" with buttonCopy "Go" gives "false", while both non-empty give
        // "true".
        return String.valueOf(!TextUtils.isEmpty(url) && !TextUtils.isEmpty(buttonCopy));
    }

    public String isCloseAble() {
        return String.valueOf(enableClose);
    }
}
