/*
 * Static getters and setters for SDK settings kept in two stores. The token and channel info live
 * in private SharedPreferences files named by MD5Util digests, stored Base64-encoded and decoded
 * on read. All other values are saved as strings in GameSdkDatabase's pref table and parsed back
 * into numbers on read, with a default when a value is missing or not a number. The database path
 * goes through peekInstance, so GameSdkDatabase.getInstance must have run first, and the
 * SharedPreferences path needs a non-null PluginHost.getHostContext().
 */
package im.yixin.gamesdk.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import im.yixin.gamesdk.plugin.PluginHost;
import im.yixin.gamesdk.util.MD5Util;

public class SdkPrefs {

    /**
     * The file name is computed once, when the class loads.
     */
    private static final String TOKEN_PREFS_NAME =
            MD5Util.getMessageDigest("yx_game_sdk_token".getBytes());

    private static final String CHANNEL_PREFS_NAME =
            MD5Util.getMessageDigest("netease_cloud_game_channel".getBytes());

    private static final String KEY_LAST_UPLOAD_TRACK_TIME = "key_last_upload_track_time";

    private static final String KEY_TOKEN_ENTRY = "key_token_entry";
    private static final String KEY_TOKEN_ENTRY_SAVE_TIME = "key_token_entry_save_time_tag";

    private static final String KEY_CHANNEL_INFO = "key_channel_info";

    private static final String KEY_FLOAT_WINDOW_POSITION_X = "key_float_window_position_x";
    private static final String KEY_FLOAT_WINDOW_POSITION_Y = "key_float_window_position_y";

    private static final String KEY_LAST_UPGRADE_PACKAGE_INFO = "key_last_upgrade_package_info";

    private static final String KEY_LAST_ACCOUNT_ID = "key_last_account_id";

    public static void setLong(String key, long value) {
        putRawPref(key, String.valueOf(value));
    }

    /**
     * Returns 0 when the key is missing or the stored text is not a whole number.
     */
    public static long getLong(String key) {
        return getLongOrDefault(key, 0L);
    }

    public static void setToken(String token) {
        SharedPreferences.Editor editor = getTokenPrefs().edit();
        // An empty or null token clears the whole token file, including the save time, so
        // getTokenSaveTime goes back to -1.
        if (TextUtils.isEmpty(token)) {
            editor.clear();
        } else {
            // Stores the token Base64-encoded together with the save time in milliseconds; apply
            // writes to disk asynchronously.
            editor.putString(KEY_TOKEN_ENTRY, encodeBase64(token))
                    .putLong(KEY_TOKEN_ENTRY_SAVE_TIME, System.currentTimeMillis());
        }
        editor.apply();
    }

    public static String getToken() {
        return getDecodedPref(getTokenPrefs(), KEY_TOKEN_ENTRY, "");
    }

    /**
     * -1 means no token has been saved since the token file was last cleared.
     */
    public static long getTokenSaveTime() {
        return getTokenPrefs().getLong(KEY_TOKEN_ENTRY_SAVE_TIME, -1);
    }

    public static void setLastUploadTrackTime(long time) {
        putRawPref(KEY_LAST_UPLOAD_TRACK_TIME, String.valueOf(time));
    }

    public static long getLastUploadTrackTime() {
        return getLongOrDefault(KEY_LAST_UPLOAD_TRACK_TIME, 0L);
    }

    public static void setFloatWindowPosition(int x, int y) {
        putRawPref(KEY_FLOAT_WINDOW_POSITION_X, String.valueOf(x));
        putRawPref(KEY_FLOAT_WINDOW_POSITION_Y, String.valueOf(y));
    }

    /**
     * A null array or one shorter than 2 is left untouched; otherwise each coordinate becomes -1
     * when it is not stored or cannot be parsed.
     */
    public static void getFloatWindowPosition(int[] ret) {
        if (ret == null || ret.length < 2) return;
        int x = getIntOrDefault(KEY_FLOAT_WINDOW_POSITION_X, -1);
        int y = getIntOrDefault(KEY_FLOAT_WINDOW_POSITION_Y, -1);
        ret[0] = x;
        ret[1] = y;
    }

    public static void setLastUpgradePackageInfo(String pkgInfo) {
        putRawPref(KEY_LAST_UPGRADE_PACKAGE_INFO, pkgInfo);
    }

    public static String getLastUpgradePackageInfo() {
        return getRawPref(KEY_LAST_UPGRADE_PACKAGE_INFO);
    }

    public static void setLastAccountId(String accountId) {
        putRawPref(KEY_LAST_ACCOUNT_ID, accountId);
    }

    public static String getLastAccountId() {
        return getRawPref(KEY_LAST_ACCOUNT_ID);
    }

    /**
     * The stored key is the plain concatenation, so key "k" with suffix "_1" reads and writes
     * "k_1".
     */
    public static void setPrefWithSuffix(String key, String suffix, String value) {
        putRawPref(key + suffix, value);
    }

    public static String getPrefWithSuffix(String key, String suffix) {
        return getRawPref(key + suffix);
    }

    /**
     * Both raw helpers dereference the shared database instance, so they throw a
     * NullPointerException if getInstance has not created it yet.
     */
    private static void putRawPref(String key, String value) {
        GameSdkDatabase.peekInstance().savePref(key, value);
    }

    private static String getRawPref(String key) {
        return GameSdkDatabase.peekInstance().getPref(key);
    }

    /**
     * getRawPref returns "" for a missing key, so a missing or empty value gives def, and text
     * such as "abc" fails to parse and also gives def.
     */
    private static long getLongOrDefault(String key, long def) {
        String raw = getRawPref(key);
        try {
            if (!TextUtils.isEmpty(raw)) {
                return Long.parseLong(raw);
            }
        } catch (NumberFormatException e) {
            // ignore
        }
        return def;
    }

    /**
     * The same rules apply with int parsing; a value outside int range, such as "3000000000",
     * fails to parse and returns def.
     */
    private static int getIntOrDefault(String key, int def) {
        String raw = getRawPref(key);
        try {
            if (!TextUtils.isEmpty(raw)) {
                return Integer.parseInt(raw);
            }
        } catch (NumberFormatException ignore) {
        }

        return def;
    }

    /**
     * Empty or null input is returned unchanged. Otherwise the bytes are encoded in the platform
     * default charset without line breaks, matching the NO_WRAP decode in getDecodedPref.
     */
    private static String encodeBase64(String raw) {
        if (TextUtils.isEmpty(raw)) return raw;
        return Base64.encodeToString(raw.getBytes(), Base64.NO_WRAP);
    }

    /**
     * A missing or empty entry returns def without decoding.
     */
    private static String getDecodedPref(SharedPreferences prefs, String key, String def) {
        String raw = prefs.getString(key, "");
        if (TextUtils.isEmpty(raw)) return def;
        return new String(Base64.decode(raw, Base64.NO_WRAP));
    }

    /**
     * An empty string is stored unencoded, and getChannelInfo then reads it back as "".
     */
    public static void setChannelInfo(String info) {
        getChannelPrefs().edit().putString(KEY_CHANNEL_INFO, encodeBase64(info)).apply();
    }

    public static String getChannelInfo() {
        return getDecodedPref(getChannelPrefs(), KEY_CHANNEL_INFO, "");
    }

    private static SharedPreferences getTokenPrefs() {
        Context context = PluginHost.getHostContext();
        return context.getSharedPreferences(TOKEN_PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getChannelPrefs() {
        Context context = PluginHost.getHostContext();
        return context.getSharedPreferences(CHANNEL_PREFS_NAME, Context.MODE_PRIVATE);
    }
}
