package com.netease.loginapi;

import android.content.Context;

import java.security.MessageDigest;

/**
 * Stand-in for the account-login (URS) SDK: the context and the AES key its config store
 * (NEConfig) uses. URSdk.createAPI sets them; the key is derived from the app's package, so
 * values stored in one run read back in the next.
 */
public class SdkEnvironment {

    private static final SdkEnvironment instance = new SdkEnvironment();

    private Context context;
    private String aesKey;

    public static SdkEnvironment getInstance() {
        return instance;
    }

    void init(Context context) {
        this.context = context.getApplicationContext();
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(context.getPackageName().getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            aesKey = hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public Context getContext() {
        return context;
    }

    public String getAesKey() {
        return aesKey;
    }
}
