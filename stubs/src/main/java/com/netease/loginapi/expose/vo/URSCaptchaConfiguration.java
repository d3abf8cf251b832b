package com.netease.loginapi.expose.vo;

import android.content.Context;

/**
 * Stand-in for the account-login (URS) SDK: where a picture captcha would be shown. The stand-in
 * login server asks for none, so the context is only kept.
 */
public class URSCaptchaConfiguration {

    private Context context;

    public void setContextVerifyCode(Context context) {
        this.context = context;
    }
}
