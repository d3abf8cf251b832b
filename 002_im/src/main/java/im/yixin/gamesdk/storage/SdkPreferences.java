/*
 * Gives the SDK typed settings over two stores. Token and channel info go Base64-encoded into two
 * private SharedPreferences files. Account id, upgrade package info, upload time, float window
 * position and prefixed keys go as strings into the SdkDatabase pref table. Database-backed calls
 * go through SdkDatabase.getInstance, so SdkDatabase.getOrCreateInstance must have run first, and
 * those values are wiped when SdkDatabase deletes its file on logout or an account change.
 * SharedPreferences calls read SdkInitializer.getHostContext.
 */
package im.yixin.gamesdk.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import im.yixin.gamesdk.bootstrap.SdkInitializer;
import im.yixin.util.MD5;

public class SdkPreferences {
    private static final String TOKEN_ENTRY_KEY = "key_token_entry";
    private static final String TOKEN_SAVE_TIME_KEY = "key_token_entry_save_time_tag";
    private static final String CHANNEL_INFO_KEY = "key_channel_info";
    private static final String FLOAT_WINDOW_X_KEY = "key_float_window_position_x";
    private static final String FLOAT_WINDOW_Y_KEY = "key_float_window_position_y";
    // 最近记录数据上报时间
    private static final String LAST_UPLOAD_TRACK_TIME_KEY = "key_last_upload_track_time";
    // 记录最近更新的包信息
    private static final String LAST_UPGRADE_PACKAGE_KEY = "key_last_upgrade_package_info";
    // 记录上次登录的账号ID
    private static final String LAST_ACCOUNT_ID_KEY = "key_last_account_id";
    /**
     * The file names are MD5 digests of fixed strings, computed once when the class loads.
     */
    private static final String TOKEN_PREFS_NAME = MD5.getMessageDigest("yx_game_sdk_token".getBytes());
    private static final String CHANNEL_PREFS_NAME = MD5.getMessageDigest("netease_cloud_game_channel".getBytes());

    private static SharedPreferences getTokenPrefs() {
        Context context = SdkInitializer.getHostContext();
        return context.getSharedPreferences(TOKEN_PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getChannelPrefs() {
        Context context = SdkInitializer.getHostContext();
        return context.getSharedPreferences(CHANNEL_PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String readStringSetting(String key) {
        return SdkDatabase.getInstance().getPref(key);
    }

    private static void saveStringSetting(String key, String value) {
        SdkDatabase.getInstance().savePref(key, value);
    }

    /**
     * Empty text (nothing stored) and text that fails to parse both give defaultValue. For
     * example, with default 0, a stored "abc" returns 0 and a stored "42" returns 42.
     */
    private static long readLongSetting(String key, long defaultValue) {
        String value = readStringSetting(key);

        long longValue = defaultValue;
        try {
            if (!TextUtils.isEmpty(value)) {
                longValue = Long.parseLong(value);
            }
        } catch (NumberFormatException e) {
        }

        return longValue;
    }

    private static int readIntSetting(String key, int defaultValue) {
        String value = readStringSetting(key);

        int result = defaultValue;
        try {
            if (!TextUtils.isEmpty(value)) {
                result = Integer.parseInt(value);
            }
        } catch (NumberFormatException e) {
        }

        return result;
    }

    public static long getLongSetting(String key) {
        return readLongSetting(key, 0L);
    }

    /**
     * The database key is the plain concatenation, so prefix p_ with key x reads the same row as
     * key p_x with no prefix.
     */
    public static String getPrefixedSetting(String keyPrefix, String key) {
        return readStringSetting(keyPrefix + key);
    }

    public static void saveLongSetting(String key, long value) {
        saveStringSetting(key, String.valueOf(value));
    }

    public static void savePrefixedSetting(String keyPrefix, String key, String value) {
        saveStringSetting(keyPrefix + key, value);
    }

    public static long getTokenSaveTime() {
        // Returns -1 when no token was ever saved, or after saveTokenEntry has cleared the file.
        return getTokenPrefs().getLong(TOKEN_SAVE_TIME_KEY, -1L);
    }

    public static void saveLastUploadTrackTime(long timeInMillis) {
        saveLongSetting(LAST_UPLOAD_TRACK_TIME_KEY, timeInMillis);
    }

    public static long getLastUploadTrackTime() {
        return getLongSetting(LAST_UPLOAD_TRACK_TIME_KEY);
    }

    public static void saveLastUpgradePackageInfo(String packageInfo) {
        saveStringSetting(LAST_UPGRADE_PACKAGE_KEY, packageInfo);
    }

    public static String getLastUpgradePackageInfo() {
        return readStringSetting(LAST_UPGRADE_PACKAGE_KEY);
    }

    public static void saveLastAccountId(String accountId) {
        saveStringSetting(LAST_ACCOUNT_ID_KEY, accountId);
    }

    public static String getLastAccountId() {
        return readStringSetting(LAST_ACCOUNT_ID_KEY);
    }


    private static String readBase64Setting(SharedPreferences prefs, String key, String defaultValue) {
        // Decoding uses Base64.NO_WRAP to match encodeBase64Setting. new String uses the platform
        // default charset, the same one getBytes uses when encoding.
        String encodedValue = prefs.getString(key, "");
        if (!TextUtils.isEmpty(encodedValue)) {
            return new String(Base64.decode(encodedValue, Base64.NO_WRAP));
        }
        return defaultValue;
    }

    private static String encodeBase64Setting(String value) {
        if (!TextUtils.isEmpty(value)) {
            return Base64.encodeToString(value.getBytes(), Base64.NO_WRAP);
        }
        // A null or empty value is returned unchanged, so an empty channel info is stored as is
        // and reads back as the default.
        return value;
    }


    public static String getTokenEntry() {
        return readBase64Setting(getTokenPrefs(), TOKEN_ENTRY_KEY, "");
    }

    public static void saveTokenEntry(String tokenEntry) {
        SharedPreferences.Editor editor = getTokenPrefs().edit();
        // An empty token clears the whole token file, removing the save time too, so
        // getTokenSaveTime returns -1 afterwards. apply writes to disk asynchronously.
        if (TextUtils.isEmpty(tokenEntry)) {
            editor.clear().apply();
        } else {
            // The save time is refreshed on every non-empty save and records when the token was
            // stored here.
            editor.putString(TOKEN_ENTRY_KEY, encodeBase64Setting(tokenEntry))
                    .putLong(TOKEN_SAVE_TIME_KEY, System.currentTimeMillis())
                    .apply();
        }
    }

    public static void saveChannelInfo(String chanelInfo) {
        getChannelPrefs().edit()
                .putString(CHANNEL_INFO_KEY, encodeBase64Setting(chanelInfo))
                .apply();
    }

    public static String getChannelInfo() {
        return readBase64Setting(getChannelPrefs(), CHANNEL_INFO_KEY, "");
    }


    public static void loadFloatWindowPosition(int[] position) {
        // Needs an array with at least two slots; a null or shorter array is left untouched.
        if (position == null || position.length < 2) {
            return;
        }
        // -1 marks a coordinate that was never saved or does not parse, so before any save the
        // array is filled with -1 and -1.
        int x = readIntSetting(FLOAT_WINDOW_X_KEY, -1);
        int y = readIntSetting(FLOAT_WINDOW_Y_KEY, -1);
        position[0] = x;
        position[1] = y;
    }

    public static void saveFloatWindowPosition(int x, int y) {
        // The two coordinates are written as separate rows, each through its own savePref
        // transaction.
        saveStringSetting(FLOAT_WINDOW_X_KEY, String.valueOf(x));
        saveStringSetting(FLOAT_WINDOW_Y_KEY, String.valueOf(y));
    }
}
