/*
 * Parses announcements from one JSON object or from a JSON array, reading messageId, title and
 * url. Parsing never sets the read flag, so every parsed message starts unread until setRead is
 * called. The single-object form returns null on bad input, while the array form passes
 * JSONException on to its caller.
 */
package im.yixin.gamesdk.floater.model;

import android.text.TextUtils;

import im.yixin.common.widget.adapter.ViewTypeItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 浮窗公告: shown beside the bubble and listed in the message centre. The read mark is local (the
 * ids read are kept in GameSdkDatabase).
 */
public class FloatMessage implements ViewTypeItem {

    private String messageId;
    private String title;
    private String url;
    private boolean read;

    /**
     * Returns null for empty or malformed input.
     */
    public static FloatMessage fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return fromJson(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static List<FloatMessage> fromJsonArray(String json) throws JSONException {
        List<FloatMessage> messages = new ArrayList<>();
        // A null or empty string gives an empty list. A malformed array, or an element that is not
        // an object, throws JSONException.
        if (TextUtils.isEmpty(json)) {
            return messages;
        }
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            messages.add(fromJson(array.getJSONObject(i)));
        }
        return messages;
    }

    private static FloatMessage fromJson(JSONObject jsonObj) {
        FloatMessage message = new FloatMessage();
        // optString yields "" for a missing key, so none of the three fields is ever null.
        message.messageId = jsonObj.optString("messageId");
        message.title = jsonObj.optString("title");
        message.url = jsonObj.optString("url");
        return message;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    /**
     * The message list has one row layout.
     */
    @Override
    public int getViewType() {
        return 0;
    }
}
