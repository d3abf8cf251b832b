/*
 * Holds one login's credentials: each instance gets a fresh random UUID as userId and a login type
 * that cannot change, while the other fields are assigned directly.
 */
package com.netease.epay.sdk.base.core;

import android.text.TextUtils;

import java.util.UUID;

public class UserCredentialsInternal {

    public String userId;
    public String loginId;
    public String loginToken;
    public String loginKey;
    public String cookie;
    public String cookieType;
    public String outerAccountId;
    private LoginType loginType;

    public UserCredentialsInternal(LoginType loginType) {
        this.userId = UUID.randomUUID().toString();
        this.loginType = loginType;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public enum LoginType {
        TOKEN, COOKIE, ACCOUNT,
    }

    /**
     * Fails only when all three sets are incomplete: no outerAccountId, an empty cookie or
     * cookieType, and an empty loginId, loginToken or loginKey; with only outerAccountId set, the
     * check passes.
     */
    public boolean validateData() {
        return !(TextUtils.isEmpty(outerAccountId) && (TextUtils.isEmpty(cookie) || TextUtils.isEmpty(cookieType))
                && (TextUtils.isEmpty(loginId) || TextUtils.isEmpty(loginToken) || TextUtils.isEmpty(loginKey)));

    }

}
