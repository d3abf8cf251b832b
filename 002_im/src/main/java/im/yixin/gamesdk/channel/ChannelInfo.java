/*
 * Describes a distribution channel: its id, the game id and secret, whether it is a channel
 * package, login flags and optional extra data. fromJson and fromJsonObject parse it. toJson
 * writes the same keys back, with extra stored as its encoded string, so a stored copy reads back
 * into the same field values.
 */
package im.yixin.gamesdk.channel;

import android.text.TextUtils;

import im.yixin.common.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 渠道基本数据结构
* */
public class ChannelInfo {
    private String id;  //渠道ID
    private String gameId;
    private String gameSecret;
    private boolean channelPkg; //是否渠道包
    private ChannelExtra extra; //扩展数据
    private boolean oauthChannel; //是否易信授权渠道
    private boolean directOAuth; //是否跳过登录方式选择，直接易信授权
    private boolean exitBlocked; //是否禁止退出易信授权页
    private boolean yixinLoginEnabled; //登录方式中是否显示易信

    public ChannelInfo() {

    }

    public ChannelInfo(String gameId, String gameSecret) {
        this.gameId = gameId;
        this.gameSecret = gameSecret;
    }

    public ChannelInfo(String id, String gameId, String gameSecret, boolean channelPkg) {
        this.id = id;
        this.gameId = gameId;
        this.gameSecret = gameSecret;
        this.channelPkg = channelPkg;
    }

    /**
     * gameId and gameSecret are read with getString, which throws when they are missing. The
     * exception is only printed, so a partly filled object, for example one with an id but no game
     * id, is returned instead of null; only a null json gives null.
     */
    public static ChannelInfo fromJsonObject(JSONObject json) {
        if (json == null) return null;
        ChannelInfo ch = null;
        try {
            ch = new ChannelInfo();
            if (json.has("id")) ch.setId(json.getString("id"));
            ch.setGameId(json.getString("gameId"));
            ch.setGameSecret(json.getString("gameSecret"));

            if (json.has("isChannelPkg"))
                ch.setChannelPkg(json.getBoolean("isChannelPkg"));
            // Optional flags; a channel that does not name them has them off.
            ch.oauthChannel = json.optBoolean("isOAuthChannel");
            ch.directOAuth = json.optBoolean("isDirectOAuth");
            ch.exitBlocked = json.optBoolean("isExitBlocked");
            ch.yixinLoginEnabled = json.optBoolean("isYixinLoginEnabled");
            if (json.has("extra")) {
                // The extra value is an encoded string handed to ChannelExtra.fromJson, which may
                // give null for bad content.
                ch.setExtra(ChannelExtra.fromJson(json.getString("extra")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ch;
    }

    public static ChannelInfo fromJson(String jsonStr) {
        Logger.info(ChannelInfo.class,"channel json:" + jsonStr);
        // Empty input and unparsable JSON both give null.
        if (TextUtils.isEmpty(jsonStr)) return null;
        try {
            JSONObject json = new JSONObject(jsonStr);
            return fromJsonObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setExtra(ChannelExtra extra) {
        this.extra = extra;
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
     * True only for a non-empty id that is not flagged as a channel package, for example an id of
     * "abc" with isChannelPkg false.
     */
    public boolean isNonChannel() {
        return !isIdEmpty() && !isChannelPkg();
    }

    public ChannelExtra getExtra() {
        return extra;
    }

    /**
     * The rule ChannelLoader applies: no channel id, or the id "yixin", is the Yixin channel.
     */
    public boolean isYixinChannel() {
        return isIdEmpty() || TextUtils.equals("yixin", id.toLowerCase());
    }

    public boolean isOAuthChannel() {
        return oauthChannel;
    }

    public boolean isDirectOAuth() {
        return directOAuth;
    }

    public boolean isExitBlocked() {
        return exitBlocked;
    }

    public boolean isYixinLoginEnabled() {
        return yixinLoginEnabled;
    }

    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            // JSONObject.put drops keys whose value is null, so an unset id is left out and reads
            // back as unset.
            json.put("id", id);
            json.put("gameId", gameId);
            json.put("gameSecret", gameSecret);
            json.put("isChannelPkg", channelPkg);
            json.put("isOAuthChannel", oauthChannel);
            json.put("isDirectOAuth", directOAuth);
            json.put("isExitBlocked", exitBlocked);
            json.put("isYixinLoginEnabled", yixinLoginEnabled);
            if(extra!=null) {
                // Writing extra in encoded form matches what fromJsonObject passes to
                // ChannelExtra.fromJson.
                json.put("extra", extra.toEncodedJson());
            }
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On failure the empty string is returned, which fromJson turns into null.
        return "";
    }
}
