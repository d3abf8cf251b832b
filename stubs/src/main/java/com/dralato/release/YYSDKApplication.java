package com.dralato.release;

import android.app.Application;

/** Stand-in for the release SDK's Application: loads the platform the manifest names when the app starts. */
public class YYSDKApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        YYReleaseSDK.getInstance().loadPlatform(this);
    }
}
