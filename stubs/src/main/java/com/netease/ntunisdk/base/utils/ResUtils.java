package com.netease.ntunisdk.base.utils;

import android.content.Context;

/** Stand-in (UniSDK base): a resource of the app looked up by name. */
public class ResUtils {
    public static int getResId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
