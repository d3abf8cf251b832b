/*
 * Wraps the SharedPreferences file yixin_sdk in static methods. openFile must run before any put
 * or get, since the field is null until then. It opens the file through the application context,
 * so no Activity is held by the static field.
 */
package im.yixin.sdk.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的 SharedPreferences，init 时用 openFile 打开。
 */
public class PreferUtils {

    private static SharedPreferences sp;

    private PreferUtils() {
    }

    public static void openFile(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("yixin_sdk", Context.MODE_PRIVATE);
    }

    public static void put(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background; the
        // same holds for the other put methods.
        sp.edit().putString(key, value).apply();
    }

    public static void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public static void put(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }
}
