/*
 * Shows the SDK splash screen on white, then opens the game's main Activity named by the
 * GC_MAINACTIVITY_NAME manifest meta-data.
 */
package com.bradaza.wangyi;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;

import im.yixin.gamesdk.base.YXSplashActivity;

public class WYSplashActivity extends YXSplashActivity {
    private static final String MAINACTIVITY_NAME = "GC_MAINACTIVITY_NAME";

    @Override
    public int getBackgroundColor() {
        return Color.WHITE;
    }

    @Override
    public void onSplashStop() {
        try {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String mainActivityName = appInfo.metaData.getString(MAINACTIVITY_NAME);
            // The meta-data value must be a fully qualified class name; if it is missing or the
            // class is not found, the exception is printed and the splash is not finished.
            Intent intent = new Intent(this, Class.forName(mainActivityName));
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
