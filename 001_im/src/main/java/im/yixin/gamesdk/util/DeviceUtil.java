/*
 * Collects device details from Android: the first non-loopback IPv4 address, the OS release, the
 * maker and model, and the ANDROID_ID setting.
 */
package im.yixin.gamesdk.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备信息，用于请求头的统计数据
 */
public class DeviceUtil {

    /**
     * The first IPv4 address that is not a loopback one, or null when there is none.
     */
    public static String getIpAddress(Context context) {
        try {
            // Interfaces and their addresses are checked in the order the system lists them. The
            // first match ends the search, and any exception also ends it, with null.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceInfo() {
        // Maker and model joined by one space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
