package com.yunva.im.sdk.lib;

import android.app.Application;
import android.util.Log;

/** Stand-in for the voice SDK's start-up (program 003 uses no voice call after it): it only logs the app id. */
public class YvLoginInit {
    public static void initApplicationOnCreate(Application application, String appId) {
        Log.d("YvLoginInit", "voice SDK started for " + appId + " in " + application.getPackageName());
    }
}
