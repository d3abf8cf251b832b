package com.dralato.release.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** Stand-in for the release SDK's helpers: the release app id and the other settings in the manifest's meta-data. */
public class SDKUtils {
    public static String getAppId(Context context) {
        return getMetaData(context, "YY_APP_ID");
    }

    /** The meta-data value as text ("" when missing). */
    public static String getMetaData(Context context, String key) {
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = meta == null ? null : meta.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
