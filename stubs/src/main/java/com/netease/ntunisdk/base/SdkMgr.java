package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the UniSDK manager: it builds the one channel instance the app is packaged with.
 * The channel is named by the manifest meta-data UNISDK_CHANNEL ("yixin" gives
 * com.netease.ntunisdk.SdkYixin, built with the game's context).
 */
public class SdkMgr {
    private static final String BASE_VERSION = "1.5.0";
    private static SdkBase sInst;

    public static void init(Context ctx) {
        try {
            String channel = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("UNISDK_CHANNEL");
            String name = "com.netease.ntunisdk.Sdk" + Character.toUpperCase(channel.charAt(0)) + channel.substring(1);
            sInst = (SdkBase) Class.forName(name).getConstructor(Context.class).newInstance(ctx);
        } catch (Exception e) {
            throw new IllegalStateException("no UniSDK channel", e);
        }
    }

    public static SdkBase getInst() {
        return sInst;
    }

    public static String getBaseVersion() {
        return BASE_VERSION;
    }
}
