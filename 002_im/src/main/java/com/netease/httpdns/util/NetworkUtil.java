/*
 * Tracks the current network as a string label in a volatile static field that syncNetworkType
 * recomputes from the active network. The label is "wifi_" plus the SSID, "mobile_" plus the
 * operator, or the empty string when there is no connection. A separate flag marks a few mobile
 * subtypes as 2G. getNetworkType returns the last label, and isWeakNetwork is true when the flag
 * is set or the label is empty. A generation counter lets the delayed main-thread retry for a
 * missing SSID drop itself when a newer sync has started.
 */
package com.netease.httpdns.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class NetworkUtil {
    public static final String OPERATOR_CELLPHONE = "mobile_cellphone";
    private static final String NETWORK_TYPE_OTHER = "other";
    public static final String NETWORK_TYPE_NO_CONNECT = "";
    public static final String NETWORK_TYPE_MOBILE_PREFIX = "mobile_";
    public static final String NETWORK_TYPE_WIFI_PREFIX = "wifi_";
    public static final String OPERATOR_UNICOM = "unicom";
    public static final String OPERATOR_MOBILE = "mobile";
    public static final String OPERATOR_TELECOM = "telecom";

    /**
     * Reset to false at the start of every sync and set to true only for the listed mobile
     * subtypes.
     */
    private static volatile boolean is2GNetwork = false;

    /**
     * The empty label means no connection, and isWeakNetwork compares against exactly that value.
     */
    private static volatile String strNetworkType = NETWORK_TYPE_NO_CONNECT;

    public static String getNetworkType() {
        return strNetworkType;
    }

    public static String getOperator(Context context) {
        if (context == null) {
            return null;
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a TelephonyManager the method returns the empty string, the same as no
        // connection. A null SIM operator also gives the empty string. Codes other than the five
        // listed are returned unchanged.
        String operator = NETWORK_TYPE_NO_CONNECT;

        if (tm != null) {
            operator = tm.getSimOperator();
            if (operator == null) {
                return NETWORK_TYPE_NO_CONNECT;
            } else if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
                operator = OPERATOR_MOBILE;
            } else if (operator.equals("46001")) {
                operator = OPERATOR_UNICOM;
            } else if (operator.equals("46003")) {
                operator = OPERATOR_TELECOM;
            }
        }

        return operator;
    }

    private static String getWifiSSID(Context context) {
        if (context == null) {
            return null;
        }

        String SSID = null;

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = null;
        if (wifiManager != null) {
            // Any exception from getConnectionInfo is swallowed, which leaves the SSID null and
            // makes the caller treat it as unknown.
            try {
                wifiInfo = wifiManager.getConnectionInfo();
            } catch (Exception e) {
            }
        }

        if (wifiInfo != null) {
            SSID = wifiInfo.getSSID();
        }

        return SSID;
    }

    public static boolean isWeakNetwork() {
        // While a sync is running, the label holds a random numeric string, which is never empty,
        // so that interval does not count as weak.
        return is2GNetwork || TextUtils.equals(strNetworkType, NETWORK_TYPE_NO_CONNECT);
    }

    private static final Random sRandomNetworkType = new Random();

    private static final AtomicInteger sSyncGeneration = new AtomicInteger();

    public static void syncNetworkType(final Context context) {
        // Each sync takes a new generation number. A pending retry compares against the latest
        // number and gives up if it is no longer current.
        final int generation = sSyncGeneration.incrementAndGet();
        // Until the final assignment below, readers see a random numeric label instead of the
        // previous label or the empty string.
        strNetworkType = String.valueOf(sRandomNetworkType.nextInt());
        is2GNetwork = false;
        // The empty default remains when there is no available, connected network, or when its
        // type is neither wifi nor mobile.
        String strTmpType = NETWORK_TYPE_NO_CONNECT;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;

        if (connectivityManager != null) {
            networkInfo = connectivityManager.getActiveNetworkInfo();
        }
        if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                String wifiSSID = getWifiSSID(context);

                if(TextUtils.isEmpty(wifiSSID)) {
                    strTmpType = NETWORK_TYPE_WIFI_PREFIX +  "unknown";

                    // 延迟500ms后重新获取wifi ssid
                    Handler handler = new Handler(Looper.getMainLooper());
                    // When no SSID is known yet, the main thread retries after 500 ms and writes
                    // strNetworkType directly unless a newer sync has started. A null SSID keeps "wifi_unknown".
                    handler.postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            // A stale retry returns without writing, so the result of a newer
                            // syncNetworkType call is never overwritten by an older one.
                            if (generation != sSyncGeneration.get()) {
                                return;
                            }
                            String wifiSSID = getWifiSSID(context);
                            // If the SSID is still null, the label stays "wifi_unknown". An empty
                            // SSID gives just "wifi_".
                            strNetworkType = wifiSSID != null ? NETWORK_TYPE_WIFI_PREFIX + wifiSSID : NETWORK_TYPE_WIFI_PREFIX + "unknown";
                        }
                    }, 500);
                } else {
                    strTmpType = NETWORK_TYPE_WIFI_PREFIX + wifiSSID;
                }
            }
            else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // This is the fallback when no operator is known. For example, operator "46001"
                // maps to "unicom", which gives "mobile_unicom".
                strTmpType = OPERATOR_CELLPHONE;

                String operator = getOperator(context);
                if (!TextUtils.isEmpty(operator)) {
                    strTmpType = NETWORK_TYPE_MOBILE_PREFIX + operator;
                }

                // 标记2G网络
                switch (networkInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        // Any other subtype leaves the flag false, as reset at the start of the
                        // sync.
                        is2GNetwork = true;
                        break;
                    default:
                        break;
                }
            }
        }

        // This is the single final write of the sync. For wifi with no SSID it writes
        // "wifi_unknown" now, and the retry may replace that about 500 ms later.
        strNetworkType = strTmpType;
    }
}
