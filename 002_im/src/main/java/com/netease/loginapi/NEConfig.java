/*
 * Keeps the login SDK's settings and session values in a private SharedPreferences file, fronted
 * by a static in-memory map that loadValue checks before reading the file. Most public getters and
 * setters route through loadValue and storeValue. Those two methods use the AES key from
 * SdkEnvironment to encrypt values under the keys in ENCRYPTED_KEYS on write and decrypt them on
 * read, so both the map and the file hold ciphertext for those keys. SdkEnvironment must already
 * hold a Context before any stored value is touched. reset, resetInitState and clearLoginData
 * remove groups of keys from both places, while coordinates live only in the map.
 */
package com.netease.loginapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.util.AesCrypto;
import com.netease.loginapi.util.Commons;

import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class NEConfig {
    private static final String TAG = "NEConfig";

    /**
     * 配置存储文件名
     */
    private static final String PREFS_NAME = "NELoginConfig";

    private static final String PRODUCT_KEY = "product";
    private static final String SERVER_PUBLIC_KEY_KEY = "server_public_key";
    private static final String CLIENT_PRIVATE_KEY_KEY = "client_private_key";
    private static final String ID_KEY = "id";
    private static final String KEY_KEY = "key";
    private static final String APPSID_KEY = "appsid";
    private static final String TOKEN_KEY = "token";
    private static final String MOBILE_KEY = "mobile";
    private static final String FLAG_PASS_KEY = "flag_pass";
    private static final String USERNAME_KEY = "username";
    private static final String SSN_KEY = "ssn";
    private static final String ACCESS_TOKEN_KEY = "access_token";
    private static final String DEVICE_ID_KEY = "device_id";
    private static final String ACCOUNT_TYPE_KEY = "_k_accounttype";
    private static final String INIT_WAY_KEY = "init_way";

    /**
     * 用来表示内存存储的高速缓存
     */
    private static final ConcurrentHashMap<String, Object> coordinateCache = new ConcurrentHashMap<String, Object>();
    /**
     * These two keys exist only in coordinateCache, holding Double values; nothing under them is
     * ever written to the preferences file.
     */
    private static final String LONGITUDE_KEY = "_key_longitude"; // 经度：LONGITUDE
    private static final String LATITUDE_KEY = "_key_latitude"; // 纬度：LATITUDE


    /**
     * setHost overwrites both fields with the same string, so after it HOST and HTTPS_HOST no
     * longer differ in scheme.
     */
    public static String HOST = "http://auth.example";
    public static String HTTPS_HOST = "https://auth.example";

    public static boolean SDK_DEBUG;
    /**
     * 该开关开启定位功能
     */
    public static boolean SDK_LOCATE;

    public static final String SDK_VERSION = "2.1.5.0";

    public static final int SDK_VERSION_CODE = 17071801;

    public static final int OLD_INIT_WAY = 1;
    public static final int NEW_INIT_WAY = 2;
    /**
     * USERNAME_KEY is also in ENCRYPTED_KEYS, so it is still written encrypted; being listed here
     * only makes loadValue return the raw stored text instead of null when decryption throws
     * CryptoException.
     */
    static final String[] PLAIN_KEYS = new String[]{USERNAME_KEY};
    /**
     * Values under these keys pass through AesCrypto in storeValue and loadValue; every other key
     * is stored and returned as given.
     */
    static final String[] ENCRYPTED_KEYS = new String[]{
            ID_KEY,
            KEY_KEY,
            APPSID_KEY,
            TOKEN_KEY,
            SERVER_PUBLIC_KEY_KEY,
            CLIENT_PRIVATE_KEY_KEY,
            SSN_KEY,
            USERNAME_KEY,
    };

    /**
     * Needs SdkEnvironment to already hold a Context; each call fetches the same named private
     * preferences file.
     */
    static SharedPreferences getPreferences() {
        return SdkEnvironment.getInstance().getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Ignores key and returns an empty string for every input.
     */
    static String emptyValue(String key) {
        return "";
    }

    /**
     * 存储的同一入口 可以在这里进行加密
     */
    private static void storeValue(String key, String value) {
        // The cache is updated together with the write; if encryption throws, neither the cache
        // nor the file changes and the previous value stays readable. A null value for a plain key
        // clears it from both the cache and the file.
        SharedPreferences.Editor editor = getPreferences().edit();
        if (!isEncryptedKey(key)) {
            if (value == null) {
                coordinateCache.remove(key);
            } else {
                coordinateCache.put(key, value);
            }
            // Android treats putString with a null value like remove, so the file entry is cleared
            // to match the cache removal above.
            editor.putString(key, value);
            commitEditor(editor);
        } else {
            try {
                String key1 = SdkEnvironment.getInstance().getAesKey();
                String encrypted = AesCrypto.encrypt(value, key1);
                // The cache stores the ciphertext, not the plain value, so loadValue decrypts
                // cached and file values in the same way.
                coordinateCache.put(key, encrypted);
                editor.putString(key, encrypted);
                commitEditor(editor);
            } catch (Exception e) {
                NELog.e(TAG, "store " + key + " fail: " + NELog.stackWriter(e));
            }
        }
    }

    /**
     * 修改editor使用apply，如果版本小于9则退化使用commit
     */
    private static boolean commitEditor(SharedPreferences.Editor editor) {
        // apply writes asynchronously and reports no result, so on API 9 and above this always
        // returns true, even if the disk write later fails.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
            return true;
        } else {
            return editor.commit();
        }
    }

    private static boolean removeKeys(SharedPreferences prefs, String... keys) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        // Cache entries are dropped only when the editor reports success, and with apply that is
        // always the case.
        boolean ok = commitEditor(editor);
        if (ok) {
            for (String key : keys) {
                coordinateCache.remove(key);
            }
        }
        return ok;
    }

    /**
     * 存储的同一入口，可以在这里进行解密
     */
    static String loadValue(String key) {
        String res;
        Object cached = coordinateCache.get(key);
        // 先取内存缓存，没有再读文件
        if (cached != null) {
            res = cached.toString();
        } else {
            res = getPreferences().getString(key, null);
        }
        // 不为null的情况下
        if (res != null) {
            // Plain keys return the stored text directly; for example, a stored init_way of "2"
            // comes back as "2".
            if (!isEncryptedKey(key)) {
                return res;
            }
            try {
                String key1 = SdkEnvironment.getInstance().getAesKey();
                // An empty AES key is treated as a setup error: the URSException is rethrown below
                // instead of being turned into null.
                if (TextUtils.isEmpty(key1)) {
                    throw URSException.ofRuntime(-1, "AES KEY IS EMPTY");
                }
                // Stored text that isn't made up only of hex digits is returned as is, without
                // decryption.
                if (!isHexString(res)) {
                    return res;
                }
                return AesCrypto.decrypt(res, key1);
            } catch (com.netease.loginapi.library.exception.CryptoException e) {
                // A failed decryption yields null, except for keys in PLAIN_KEYS, whose raw stored
                // text is returned.
                if (Commons.inArray(key, PLAIN_KEYS)) {
                    return res;
                }
                //NOTE: 解密失败
                return null;
            } catch (URSException e) {
                throw e;
            } catch (Exception e) {
                // ignore
            }
        }
        // Reached when nothing is stored under the key, or when decryption threw something other
        // than CryptoException or URSException.
        return null;
    }

    private static boolean isHexString(String s) {
        try {
            // The pattern is compiled on every call, and a match needs at least one character.
            String regex = "([0-9a-fA-F])+";
            return Pattern.compile(regex).matcher(s).matches();
        } catch (Throwable e) {
            //匹配出错时按十六进制处理
            return true;
        }
    }

    /**
     * A flag_pass of "1" allows the change-password request and "0" allows the set-password
     * request; any other value, or none, allows neither.
     */
    public static boolean canRequestChangePasswd() {
        String flagPass = getFlagPass();
        return (flagPass != null) && (flagPass.equals("1"));
    }

    public static boolean canRequestCheckToken() {
        String token = getToken();
        return (token != null);
    }

    public static boolean canRequestSetPasswd() {
        String flagPass = getFlagPass();
        return (flagPass != null) && (flagPass.equals("0"));
    }

    public static boolean canRequestSmsLogin() {
        String appsid = getAppsid();
        return (appsid != null);
    }

    /**
     * True only when the stored init way equals expectInitWay and both id and key are non-empty.
     * The init way is parsed through Commons.asInt with 0 as the fallback argument.
     */
    public static boolean checkIfInit(int expectInitWay) {
        return getInitWay() == expectInitWay
                && !TextUtils.isEmpty(loadValue(ID_KEY))
                && !TextUtils.isEmpty(loadValue(KEY_KEY));
    }

    /**
     * Removes only session values; the access token, device id, account type, product and init
     * state stay in place.
     */
    public static void clearLoginData() {
        removeKeys(getPreferences(), APPSID_KEY, TOKEN_KEY, MOBILE_KEY, FLAG_PASS_KEY, USERNAME_KEY, SSN_KEY);
    }

    /**
     * 关闭SDK定位功能
     */
    @Deprecated
    public static void closeSdkLocation() {
        SDK_LOCATE = false;
    }

    private static boolean isEncryptedKey(String key) {
        return Commons.inArray(key, ENCRYPTED_KEYS);
    }

    public static String getAccessToken() {
        return loadValue(ACCESS_TOKEN_KEY);
    }

    /**
     * An empty or missing code maps to UNKNOWN. Otherwise the stored text goes through
     * Commons.asInt with fallback 0 and then through AccountType.from.
     */
    public static LoginOptions.AccountType getAccountType() {
        String code = loadValue(ACCOUNT_TYPE_KEY);
        if (TextUtils.isEmpty(code)) {
            return LoginOptions.AccountType.UNKNOWN;
        }
        return LoginOptions.AccountType.from(Commons.asInt(code, 0));
    }

    public static String getAppsid() {
        return loadValue(APPSID_KEY);
    }

    //返回设备ID
    public static String getDeviceId() {
        return loadValue(DEVICE_ID_KEY);
    }

    public static String getFlagPass() {
        return loadValue(FLAG_PASS_KEY);
    }

    public static String getId() {
        return loadValue(ID_KEY);
    }

    public static int getInitWay() {
        String s = loadValue(INIT_WAY_KEY);
        return Commons.asInt(s, 0);
    }

    public static String getKey() {
        return loadValue(KEY_KEY);
    }

    /**
     * Returns null until setCoordinates has run, since coordinates are kept only in the in-memory
     * map.
     */
    public static Double getLatitude() {
        return (Double) coordinateCache.get(LATITUDE_KEY);
    }

    public static Double getLongitude() {
        return (Double) coordinateCache.get(LONGITUDE_KEY);
    }

    public static String getMobile() {
        return loadValue(MOBILE_KEY);
    }

    public static String getProduct() {
        return loadValue(PRODUCT_KEY);
    }

    public static String getSSN() {
        return loadValue(SSN_KEY);
    }

    public static String getToken() {
        return loadValue(TOKEN_KEY);
    }

    public static String getURSClientPrivateKey() {
        return loadValue(CLIENT_PRIVATE_KEY_KEY);
    }

    public static String getURSServerPublicKey() {
        return loadValue(SERVER_PUBLIC_KEY_KEY);
    }

    public static String getUserName() {
        String username = loadValue(USERNAME_KEY);
        return username;
    }

    /**
     * 是否开启https
     */
    public static boolean https() {
        // Always true, independent of any stored value.
        return true;
    }

    @Deprecated
    public static boolean needMobInit() {
        // Checks only for null, so an empty stored id or key counts as present here, unlike in
        // checkIfInit.
        return (loadValue(ID_KEY) == null) || (loadValue(KEY_KEY) == null);
    }

    public static void newInitDone() {
        storeValue(INIT_WAY_KEY, String.valueOf(NEW_INIT_WAY));
    }

    public static void oldInitDone() {
        storeValue(INIT_WAY_KEY, String.valueOf(OLD_INIT_WAY));
    }

    /**
     * 打开SDK调试
     */
    public static void openSdkDebug() {
        SDK_DEBUG = true;
    }

    public static void reset() {
        // Clears the product, both key values, the init state and one further literal key, then
        // the session values through clearLoginData. The access token, device id and account type
        // survive.
        removeKeys(getPreferences(), PRODUCT_KEY, CLIENT_PRIVATE_KEY_KEY, SERVER_PUBLIC_KEY_KEY, INIT_WAY_KEY,
                ID_KEY, KEY_KEY, "URSRSK_0");
        clearLoginData();
    }

    public static void resetInitState() {
        // Unlike reset, this keeps the product, the key pair and the session values; with id and
        // key gone, checkIfInit returns false afterwards.
        removeKeys(getPreferences(), INIT_WAY_KEY, ID_KEY, KEY_KEY);
    }

    public static void setAccessToken(String accessToken) {
        storeValue(ACCESS_TOKEN_KEY, accessToken);
    }

    public static void setAccountType(LoginOptions.AccountType type) {
        // Stores the numeric code as decimal text, which getAccountType parses back through
        // AccountType.from.
        storeValue(ACCOUNT_TYPE_KEY, type.code + "");
    }

    /**
     * 设置APPSID
     */
    public static void setAppsid(String appsid) {
        storeValue(APPSID_KEY, appsid);
    }

    /**
     * 保存经纬度 只存在内存里面
     */
    public static void setCoordinates(double longitude, double latitude) {
        // The doubles are autoboxed to Double, which is what getLatitude and getLongitude cast
        // back to.
        coordinateCache.put(LONGITUDE_KEY, longitude);
        coordinateCache.put(LATITUDE_KEY, latitude);
    }

    public static void setFlagPass(String flagPass) {
        storeValue(FLAG_PASS_KEY, flagPass);
    }

    public static void setHost(String host) {
        HOST = host;
        HTTPS_HOST = host;
    }

    public static void setId(String id) {
        storeValue(ID_KEY, id);
    }

    /**
     * 设置初始化时的KEY
     */
    public static void setKey(String key) {
        storeValue(KEY_KEY, key);
    }

    public static void setMobile(String mobileNumber) {
        // A null number is logged and ignored, so it cannot clear a stored mobile; clearLoginData
        // removes it instead.
        if (mobileNumber == null) {
            NELog.d(TAG, "mobileNumber null");
            return;
        }
        storeValue(MOBILE_KEY, mobileNumber);
    }

    /**
     * 设置产品ID
     */
    public static void setProduct(String product) {
        storeValue(PRODUCT_KEY, product);
    }

    public static void setSSN(String ssn) {
        storeValue(SSN_KEY, ssn);
    }

    public static void setToken(String token) {
        storeValue(TOKEN_KEY, token);
    }

    public static void setURSClientPrivateKey(String key) {
        storeValue(CLIENT_PRIVATE_KEY_KEY, key);
    }

    public static void setURSServerPublicKey(String key) {
        storeValue(SERVER_PUBLIC_KEY_KEY, key);
    }

    public static void setUserName(String userName) {
        storeValue(USERNAME_KEY, userName);
    }

}
