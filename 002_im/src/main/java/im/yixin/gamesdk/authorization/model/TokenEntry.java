/*
 * Holds an OAuth token and converts it to and from JSON, plus helpers that compare a stored expiry
 * time with the current time. fromJson and toJsonString use the same snake_case keys. The source
 * is written with serialize and read back with OAuthSources.fromKey, and defaults to
 * OAuthSources.yixin when the key is absent.
 */
package im.yixin.gamesdk.authorization.model;

import android.text.TextUtils;

import im.yixin.common.log.Logger;
import im.yixin.common.util.JsonParserUtil;
import im.yixin.common.util.TimeUtil;
import im.yixin.gamesdk.authorization.source.OAuthSource;
import im.yixin.gamesdk.authorization.source.OAuthSources;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 授权token实体
 */
public class TokenEntry {

    /**
     * Only isExpiring reads it, converting it with TimeUtil.toSeconds before comparing it with a
     * count of seconds.
     */
    public static final int EXPIRY_MARGIN = 80;

    private String access_token;

    private long expires_in;

    private String refresh_token;

    private String token_type;

    private OAuthSource source;

    /**
     * Empty or null input yields null. The parsed value must be a JSON object; anything else, such
     * as an array, fails the cast. That failure, like any parse error, is logged and returns null,
     * so the declared JSONException never leaves this method. Keys that fail hasValidValue keep
     * their defaults: null for strings and 0 for expires_in.
     */
    public static TokenEntry fromJson(String json) throws JSONException {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        TokenEntry e;
        try {
            JSONTokener jsonParser = new JSONTokener(json);
            JSONObject result = (JSONObject) jsonParser.nextValue();
            e = new TokenEntry();
            if (JsonParserUtil.hasValidValue(result, "access_token"))
                e.setAccessToken(result.getString("access_token"));
            if (JsonParserUtil.hasValidValue(result, "expires_in"))
                e.setExpiresIn(result.getLong("expires_in"));
            if (JsonParserUtil.hasValidValue(result, "refresh_token"))
                e.setRefreshToken(result.getString("refresh_token"));
            if (JsonParserUtil.hasValidValue(result, "token_type"))
                e.setTokenType(result.getString("token_type"));
            if (JsonParserUtil.hasValidValue(result, "source"))
                e.setSource(OAuthSources.fromKey(result.getString("source")));
            else {
                // A saved entry whose source was null has no "source" key, so it reloads as yixin.
                e.setSource(OAuthSources.yixin);
            }

            return e;
        } catch (Exception e1) {
            Logger.error(TokenEntry.class, "获取缓存token失败", e1);
        }
        return null;
    }

    public String getAccessToken() {
        return access_token;
    }

    public void setExpiresIn(long expiresIn) {
        this.expires_in = expiresIn;
    }

    public void setSource(OAuthSource source) {
        this.source = source;
    }

    public void setAccessToken(String accessToken) {
        this.access_token = accessToken;
    }

    public boolean isExpiring(long expiryTime, long currentTime) {
        // Integer division truncates the millisecond gap to whole seconds, so 125999 ms gives 125.
        // Returns true only when that count is above the margin, and false when it is equal,
        // below, or negative for a past expiry.
        long differ = (expiryTime - currentTime) / 1000;
        return differ > TimeUtil.toSeconds(EXPIRY_MARGIN);
    }

    public long getExpiresIn() {
        return expires_in;
    }

    public void setRefreshToken(String refreshToken) {
        this.refresh_token = refreshToken;
    }

    public boolean needsRefresh(long expiryTime, long currentTime) {
        // Remaining seconds are computed as in isExpiring and compared with expires_in minus
        // TimeUtil.toSeconds(2); an exactly equal value gives false.
        long elapsedTime = (expiryTime - currentTime) / 1000;
        long expiringTime = (getExpiresIn() - TimeUtil.toSeconds(2));
        return elapsedTime > expiringTime;
    }

    public String getRefreshToken() {
        return refresh_token;
    }

    public void setTokenType(String tokenType) {
        this.token_type = tokenType;
    }

    public String getTokenType() {
        return token_type;
    }

    public OAuthSource getSource() {
        return source;
    }

    public String toJsonString() {
        JSONObject e = new JSONObject();
        try {
            // org.json's put removes the key when the value is null, so unset strings are omitted
            // and fromJson leaves them null on reload.
            e.put("access_token", getAccessToken());
            e.put("expires_in", getExpiresIn());
            e.put("refresh_token", getRefreshToken());
            e.put("token_type", getTokenType());
            if (getSource() != null) {
                e.put("source", getSource().serialize());
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return e.toString();
    }

    @Override
    public String toString() {
        return "TokenEntry{" +
                "access_token='" + access_token + '\'' +
                ", expires_in=" + expires_in +
                ", refresh_token='" + refresh_token + '\'' +
                ", token_type='" + token_type + '\'' +
                ", source=" + source +
                '}';
    }
}
