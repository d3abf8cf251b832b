/*
 * Wraps a UserCredentialsInternal that only the two factories build, since the constructor is
 * private. The internal field is package-private so that EpayHelper.initUser can copy it into
 * BaseData.
 */
package com.netease.epay.sdk.core;

import com.netease.epay.sdk.base.core.UserCredentialsInternal;

/**
 * Who pays: a login (id, token, key) or an outer account id.
 */
public class UserCredentials {
    final UserCredentialsInternal internal;

    private UserCredentials(UserCredentialsInternal internal) {
        this.internal = internal;
    }

    public static UserCredentials initWithToken(String loginToken, String loginId, String loginKey) {
        // A token login sets only the three login fields, leaving outerAccountId unset.
        UserCredentialsInternal internal = new UserCredentialsInternal(UserCredentialsInternal.LoginType.TOKEN);
        internal.loginToken = loginToken;
        internal.loginId = loginId;
        internal.loginKey = loginKey;
        return new UserCredentials(internal);
    }

    public static UserCredentials initWithAccountId(String accountId) {
        // An account login sets only outerAccountId; the login token, id and key stay unset.
        UserCredentialsInternal internal = new UserCredentialsInternal(UserCredentialsInternal.LoginType.ACCOUNT);
        internal.outerAccountId = accountId;
        return new UserCredentials(internal);
    }
}
