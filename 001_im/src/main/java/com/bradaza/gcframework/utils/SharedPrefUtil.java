/*
 * Writes string values to a named private SharedPreferences file reached through the activity held
 * in GCGlobalConfig, so that activity must be set before put is called.
 */
package com.bradaza.gcframework.utils;

import android.content.Context;

import com.bradaza.gcframework.global.GCGlobalConfig;

/**
 * One SharedPreferences file of the framework.
 */
public class SharedPrefUtil {
    private final String name;

    private SharedPrefUtil(String name) {
        this.name = name;
    }

    public static SharedPrefUtil getInstance(String name) {
        return new SharedPrefUtil(name);
    }

    public void put(String key, String value) {
        // apply() saves in the background, so put returns before the value reaches disk.
        GCGlobalConfig.getInstance().getActivityContext().getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
