/*
 * Carries registration results: a session id, an account id and a short-password encoding factor.
 */
package com.netease.epay.sdk.model;

import com.google.gson.annotations.SerializedName;

public class RegisterData {

    /**
     * Gson binds each field to the JSON key of the same name.
     */
    @SerializedName("sessionId")
    public String sessionId;

    @SerializedName("accountId")
    public String accountId;

    @SerializedName("shortPwdEncodeFactor")
    public ShortPwdEncodeFactor shortPwdEncodeFactor;
}
