/*
 * Holds a channel configuration and converts it to and from JSON text. parse turns a JSON string
 * into an object through fromJson, and toJson writes the same keys back, so the two round-trip.
 * The extra block travels as a nested encoded string, handled by ChannelExtra. isIdEmpty and
 * isPlainPackage classify the config from the id and channel flag.
 */
package im.yixin.gamesdk.channel;

import android.text.TextUtils;

import im.yixin.common.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelConfig {

    private String id;
    private boolean channelPkg;
    private String gameId;
    private String gameSecret;
    private ChannelExtra extra;

    public ChannelConfig(){

    }
    public ChannelConfig(String id, String gameId, String gameSecret, boolean isMulti) {
        this.id = id;
        this.gameId = gameId;
        this.gameSecret = gameSecret;
        this.channelPkg = isMulti;
    }

    public ChannelConfig(String gameId, String gameSecret) {
        this.gameId = gameId;
        this.gameSecret = gameSecret;
    }

    /**
     * Returns null for null or empty text or malformed JSON; otherwise the result of fromJson.
     */
    public static ChannelConfig parse(String content) {
        Logger.debug(ChannelConfig.class, "channel json:" + content);
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(content);
            return fromJson(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * gameId and gameSecret are required, but a missing one does not yield null: getString throws,
     * the exception is caught, and the partly filled config is still returned. For example,
     * {"id":"a"} gives a config with id "a" and null gameId.
     */
    public static ChannelConfig fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        ChannelConfig config = null;
        try {
            config = new ChannelConfig();
            if (jsonObject.has("id")) {
                config.setId(jsonObject.getString("id"));
            }
            config.setGameId(jsonObject.getString("gameId"));
            config.setGameSecret(jsonObject.getString("gameSecret"));
            if (jsonObject.has("isChannelPkg")) {
                config.setChannelPkg(jsonObject.getBoolean("isChannelPkg"));
            }
            if (jsonObject.has("extra")) {
                // extra is stored as a string value, matching what toEncodedJson writes in toJson,
                // and is decoded by ChannelExtra.
                config.setExtra(ChannelExtra.fromJson(jsonObject.getString("extra")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return config;
    }

    public String getId() {
        return id;
    }

    public void setExtra(ChannelExtra extra) {
        this.extra = extra;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setChannelPkg(boolean channelPkg) {
        this.channelPkg = channelPkg;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameSecret() {
        return gameSecret;
    }

    public void setGameSecret(String gameSecret) {
        this.gameSecret = gameSecret;
    }

    public boolean isChannelPkg() {
        return channelPkg;
    }

    public boolean isIdEmpty() {
        return TextUtils.isEmpty(id);
    }

    /**
     * True only when an id is present and the channel flag is false.
     */
    public boolean isPlainPackage() {
        return !isIdEmpty() && !isChannelPkg();
    }

    public ChannelExtra getExtra() {
        return extra;
    }

    /**
     * Yields an empty string if building the JSON fails. With org.json, putting a null id removes
     * that key, so fromJson's has("id") check covers it.
     */
    public String toJson() {
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", id);
            jsonObject.put("gameId", gameId);
            jsonObject.put("gameSecret", gameSecret);
            jsonObject.put("isChannelPkg", channelPkg);
            if (this.extra != null) {
                jsonObject.put("extra", this.extra.toEncodedJson());
            }

            result = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}
