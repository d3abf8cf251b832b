/*
 * Carries an authorization outcome: the inherited status plus a code string that may be null.
 */
package com.netease.cloudmusic.opensdk.auth;

import android.support.annotation.Nullable;

import com.netease.cloudmusic.opensdk.common.Result;

public class AuthResult extends Result {

    private String code;

    /**
     * This constructor is package-private, so only this package creates instances.
     */
    AuthResult(int status, @Nullable String code) {
        super(status);
        this.code = code;
    }

    @Nullable
    public String getCode() {
        return code;
    }
}
