package com.netease.wjdld.unisdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Opens another platform's app, named by its package, when it is installed; otherwise nothing
 * happens.
 */
public class SdkMethod {
    private static final String TAG = "SdkMethod";

    public static void invokePlatform(Context context, String platform) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(platform);
        Log.d(TAG, "invokePlatform " + platform + (intent == null ? ": not installed" : ""));
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
