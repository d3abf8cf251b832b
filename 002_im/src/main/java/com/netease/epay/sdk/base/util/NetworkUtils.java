/*
 * Returns the current mobile operator's name, or an empty string when the telephony service is
 * unavailable.
 */
package com.netease.epay.sdk.base.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class NetworkUtils {
    public static String getNetworkOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getNetworkOperatorName();
    }
}
