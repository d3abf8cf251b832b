/*
 * An OAuth token record that is read from and written to JSON under the keys access_token,
 * expires_in, refresh_token, token_type and source. toJson writes the source as getType(), and
 * fromJson maps it back through OAuthSources.fromKey, falling back to YIXIN when the key is absent
 * or null. Two age checks take the current time and the save time in milliseconds: isStale
 * compares against a fixed 80-day margin, and isNearExpiry compares against expires_in less two
 * days.
 */
package im.yixin.gamesdk.authorization.model;

import android.text.TextUtils;

import im.yixin.common.log.Logger;
import im.yixin.common.util.JsonUtil;
import im.yixin.common.util.TimeUtil;
import im.yixin.gamesdk.authorization.source.OAuthSource;
import im.yixin.gamesdk.authorization.source.OAuthSources;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 实体token
 *
 */
public class TokenInfo {
    /**
     * Counted in days; isStale passes it to TimeUtil.daysToSeconds before comparing with an
     * elapsed time in seconds.
     */
    public static final int EXPIRY_MARGIN = 80;
    private String accessToken;
    /**
     * Seconds of validity; isNearExpiry compares it with elapsed seconds, and it stays 0 when the
     * key is missing.
     */
    private long expiresIn;
    private String refreshToken;
    private String tokenType;
    private OAuthSource source;

    /**
     * Although JSONException is declared, the catch takes every Exception and returns null, so
     * callers see null for any unparsable input as well as for a null or empty string.
     */
    public static TokenInfo fromJson(String json) throws JSONException {
        if (TextUtils.isEmpty(json))
            return null;
        try {
            TokenInfo entry = new TokenInfo();
            JSONTokener token = new JSONTokener(json);
            // A top-level array or scalar makes this cast throw ClassCastException, which the
            // catch turns into null.
            JSONObject jsonObject = (JSONObject) token.nextValue();
            if (JsonUtil.hasNonNullValue(jsonObject, "access_token"))
                entry.setAccessToken(jsonObject.getString("access_token"));
            if (JsonUtil.hasNonNullValue(jsonObject, "expires_in"))
                entry.setExpiresIn(jsonObject.getLong("expires_in"));
            if (JsonUtil.hasNonNullValue(jsonObject, "refresh_token"))
                entry.setRefreshToken(jsonObject.getString("refresh_token"));
            if (JsonUtil.hasNonNullValue(jsonObject, "token_type"))
                entry.setTokenType(jsonObject.getString("token_type"));
            if (JsonUtil.hasNonNullValue(jsonObject, "source")) {
                entry.setSource(OAuthSources.fromKey(jsonObject.getString("source")));
            } else {
                entry.setSource(OAuthSources.YIXIN);
            }
            return entry;
        } catch (Exception e) {
            Logger.error(TokenInfo.class, "获取缓存token失败", e);
        }
        return null;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setSource(OAuthSource source) {
        this.source = source;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * 判断距保存时起是否已超过EXPIRY_MARGIN
     */
    public boolean isStale(long nowMills, long saveMills) {
        // Integer division drops sub-second parts. At 86,400 seconds a day the margin is 6,912,000
        // s, so a token saved 81 days ago (6,998,400 s) is stale and one saved 80 days ago is not.
        long past = (nowMills - saveMills) / 1000;
        long endTime = TimeUtil.daysToSeconds(EXPIRY_MARGIN);
        return past > endTime;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    /**
     * 判断token是否过期
     *
     * @return 接近过期返回true，否则返回false
     */
    public boolean isNearExpiry(long nowMills, long saveMills) {
        long past = (nowMills - saveMills) / 1000;
        // Example: expires_in 2,592,000 gives endTime 2,419,200; after 29 days (2,505,600 s) this
        // returns true. When expires_in is below two days endTime is negative, so any save time
        // not in the future counts as near expiry, including the default 0.
        long endTime = getExpiresIn() - TimeUtil.daysToSeconds(2);
        return past > endTime;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public String getTokenType() {
        return tokenType;
    }

    public OAuthSource getSource() {
        return source;
    }

    /**
     * org.json's put with a null value leaves the key out, so null tokens are omitted and fromJson
     * leaves them null again. expires_in is always written.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("access_token", getAccessToken());
            jsonObject.put("expires_in", getExpiresIn());
            jsonObject.put("refresh_token", getRefreshToken());
            jsonObject.put("token_type", getTokenType());
            // With no source the key is omitted, and fromJson then restores YIXIN rather than
            // null.
            if (getSource() != null)
                jsonObject.put("source", getSource().getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public String toString() {
        return "TokenEntry{" +
                "access_token='" + accessToken + '\'' +
                ", expires_in=" + expiresIn +
                ", refresh_token='" + refreshToken + '\'' +
                ", token_type='" + tokenType + '\'' +
                ", source=" + source +
                '}';
    }
}
