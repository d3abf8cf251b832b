/*
 * Collects and caches, in static fields, the identity and device data the game SDK attaches to
 * requests: the channel's game id and secret, the device ID, app version and an encrypted
 * statistics header. init must run once before any getter that reads sChannelInfo or mHeaders. Its
 * order matters, because initChannel and initIMEI fill the values that initHeaders copies into the
 * statistics JSON. The channel comes from ChannelLoader or, failing that, from the manifest
 * meta-data, and is saved to SdkPrefs. IP lookup is separate and on demand: the Wi-Fi address
 * first, then a scan of network interfaces.
 */
package im.yixin.gamesdk.meta;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import im.yixin.common.util.AppEnvironment;
import im.yixin.common.util.EmulatorChecker;
import im.yixin.gamesdk.channel.ChannelInfo;
import im.yixin.gamesdk.channel.ChannelLoader;
import im.yixin.gamesdk.cache.SdkPrefs;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.internal.http2.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class MetaInfo {

    /**
     * Manifest meta-data keys, read as a fallback when ChannelLoader supplies no channel;
     * sourceGameId is read from META_GAME_ID on every initChannel.
     */
    private static final String META_GAME_ID = "YX_GAME_ID";
    private static final String META_GAME_SECRET = "YX_GAME_SECRET";

    private static int mVersionCode;
    private static String mVersionName;
    private static ChannelInfo sChannelInfo;

    /**
     * Stays empty when READ_PHONE_STATE is not granted, because initIMEI assigns it only after
     * that permission check passes.
     */
    private static String sIMEI = "";
    /**
     * Single-slot array filled by initHeaders; it is null until then, and slot 0 stays null if
     * encryption throws.
     */
    private static Header[] mHeaders;
    private static JSONObject mStatistic;

    /**
     * Game id taken from the manifest meta-data, even when the channel's own game id came from
     * ChannelLoader.
     */
    public static String sourceGameId;

    /**
     * Accepts only ids with the "ga" prefix: "ga123" passes, while "123" throws, as does the empty
     * result getMeta gives for a missing key.
     */
    private static void checkValidGameId(String gameId) {
        if (TextUtils.isEmpty(gameId) || !gameId.startsWith("ga")) {
            throw new IllegalArgumentException("error gameId: " + gameId);
        }
    }

    /**
     * Encrypts src with AES in CBC mode with PKCS5 padding. It returns the ciphertext as Base64
     * with NO_WRAP, so the result has no line breaks and fits in one header value; a null key
     * yields null rather than an exception.
     */
    private static String encrypt(String src, String mKey) throws Exception {
        if (mKey == null) {
            return null;
        }
        // 判断Key是否为16位
        if (mKey.length() != 16) {
            return null;
        }
        byte[] raw = mKey.getBytes("UTF-8");
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");// "算法/模式/补码方式"
        IvParameterSpec iv = new IvParameterSpec("0102030405060708".getBytes("UTF-8"));// 使用CBC模式，需要一个向量iv
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
        byte[] encrypted = cipher.doFinal(src.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /**
     * Returns the app's manifest meta-data bundle, or null when ctx is null, the package lookup
     * fails or the app declares no meta-data.
     */
    private static Bundle getAppMeta(Context ctx) {
        if (ctx == null) {
            return null;
        }
        PackageManager pm = ctx.getPackageManager();
        String packageName = ctx.getPackageName();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return ai.metaData;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return null;
    }

    public static ChannelInfo getChannelInfo() {
        return sChannelInfo;
    }

    /**
     * Reads sChannelInfo, so calling this before init throws NullPointerException.
     */
    public static String getGameId() {
        return sChannelInfo.getGameId();
    }

    private static String getGameId(Context context) {
        return getMeta(context, META_GAME_ID);
    }

    public static String getGameSecret() {
        return sChannelInfo.getGameSecret();
    }

    private static String getGameSecret(Context context) {
        return getMeta(context, META_GAME_SECRET);
    }

    /**
     * Returns the encrypted statistics header built by initHeaders; mHeaders is null before init.
     */
    public static Header getHeader() {
        return mHeaders[0];
    }

    public static String getImei() {
        return sIMEI;
    }

    /**
     * Prefers the Wi-Fi address and scans interfaces only when Wi-Fi reports none; the result is
     * null if neither finds an IPv4 address.
     */
    public static String getIp(Context context) {
        String ip = getLocalIpAddress(context);
        return TextUtils.isEmpty(ip) ? getIpAddress() : ip;
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order and skips IPv6.
     * Any exception during the scan is logged and yields null.
     */
    public static String getIpAddress() {
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                Enumeration<InetAddress> inetSocketAddress = networkInterface.getInetAddresses();
                while (inetSocketAddress.hasMoreElements()) {
                    InetAddress inetAddress = inetSocketAddress.nextElement();

                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress().toString();

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String getLocalIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // WifiInfo packs the IPv4 address with the first octet in the lowest byte; 0 means Wi-Fi
        // has no address.
        int ipAddress = wifiInfo.getIpAddress();
        if (ipAddress == 0) {
            return "";
        }
        return String.format("%d.%d.%d.%d", (ipAddress & 0xFF), (ipAddress >> 8 & 0xFF),
                (ipAddress >> 16 & 0xFF), (ipAddress >> 24 & 0xFF));
    }

    private static String getMeta(Context context, String key) {
        Bundle meta = getAppMeta(context);
        String ret = meta == null ? null : meta.getString(key);
        // A missing context, meta-data bundle or key all collapse to "", so callers never receive
        // null.
        return ret == null ? "" : ret;
    }

    public static int getOsVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    public static String getStatistic() {
        // Unencrypted form of the header payload; returns "" before initHeaders has run.
        return mStatistic == null ? "" : mStatistic.toString();
    }

    /**
     * initChannel throws on an invalid game id, and then none of the later steps run. initHeaders
     * must come after initChannel, since it calls getGameId(), and after initIMEI, or deviceID
     * keeps the empty default.
     */
    public static void init(Context context) {
        initChannel(context);
        initIMEI(context);
        loadVersionInfo(context);
        initHeaders();
        checkEmulator(context);
    }

    private static void checkEmulator(Context context) {
        if (Boolean.parseBoolean("")) {
            AppEnvironment.setDebuggable(true);
        } else {
            // The checker reports through a callback, and its verdict is what sets
            // AppEnvironment's debuggable flag.
            EmulatorChecker.get(context).check(
                    new EmulatorChecker.Callback() {
                        @Override
                        public void onResult(boolean isEmulator) {
                            AppEnvironment.setDebuggable(isEmulator);
                        }
                    }
            );
        }
    }

    private static void initChannel(Context context) {
        // A channel from ChannelLoader takes precedence; the manifest id and secret are used only
        // when it returns null.
        sChannelInfo = ChannelLoader.getChannelInfo();
        if (sChannelInfo == null) {
            String gameId = getGameId(context);
            String gameSecret = getGameSecret(context);

            sChannelInfo = new ChannelInfo(gameId, gameSecret);
        }

        // Saved before validation, so the prefs hold this channel even when checkValidGameId then
        // throws.
        SdkPrefs.setChannelInfo(sChannelInfo.toJson());
        checkValidGameId(sChannelInfo.getGameId());
        sourceGameId = getGameId(context);
    }

    private static void initHeaders() {
        // Rebuilt on each call, replacing any earlier header and statistics object.
        mHeaders = new Header[1];
        mStatistic = new JSONObject();
        try {
            mStatistic.put("op", "aos");
            mStatistic.put("osVer", getOsVersion());
            mStatistic.put("deviceInfo", android.os.Build.DEVICE);
            mStatistic.put("deviceID", MetaInfo.getImei());
            mStatistic.put("sdkVer", String.valueOf(53));
            mStatistic.put("gameId", MetaInfo.getGameId());
            mStatistic.put("coreVer", String.valueOf(49));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The header value is the Base64 AES ciphertext of the statistics JSON; if encrypt
            // throws, the slot stays null.
            mHeaders[0] = new Header(
                    "Yxgame-statistic",
                    encrypt(mStatistic.toString(), "YOUR_AES_KEY_16B")
            );
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public static void initIMEI(Context context) {
        if (context == null) {
            return;
        }

        if (PackageManager.PERMISSION_GRANTED
                == context.getPackageManager().checkPermission(
                Manifest.permission.READ_PHONE_STATE,
                context.getPackageName())) {
            TelephonyManager tm = ((TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE));
            sIMEI = tm.getDeviceId();
        }
    }

    /**
     * If the lookup fails, versionCode and versionName keep their earlier values, which are 0 and
     * null if never loaded.
     */
    private static final void loadVersionInfo(Context context) {
        try {
            PackageInfo pack = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (pack != null) {
                mVersionCode = pack.versionCode;
                mVersionName = pack.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static int versionCode() {
        return mVersionCode;
    }

    public static String versionName() {
        return mVersionName;
    }

}
