/*
 * A username and token pair. fromJson reads its input with UrlParamUtil.parseQuery, a query-string
 * parser, and isValid requires both values to be non-empty.
 */
package im.yixin.gamesdk.authorization.model;

import android.text.TextUtils;

import im.yixin.common.util.UrlParamUtil;

import java.util.Map;

/**
 * 玩家账号和基础凭证
 *
 */
public class UserCredential {
    private String username;
    private String token;

    public UserCredential(String username, String token) {
        this.username = username;
        this.token = token;
    }

    public static UserCredential fromJson(String json) {
        Map<String, String> attribute = UrlParamUtil.parseQuery(json);
        // Only the entry count is checked, not the key names. Two unrelated keys yield a
        // credential with null fields, which isValid then reports as invalid.
        if (attribute == null || attribute.size() < 2)
            return null;
        return new UserCredential(attribute.get("username"), attribute.get("token"));
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(username) && !TextUtils.isEmpty(token);
    }


}
