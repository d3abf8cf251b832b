/*
 * Guesses whether the app runs on an emulator from build properties and the network operator name,
 * through one process-wide instance.
 */
package im.yixin.common.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 模拟器检测: 依据系统构建信息判断是否运行在模拟器上
 */
public class EmulatorChecker {

    public interface Callback {
        void onResult(boolean isEmulator);
    }

    private static EmulatorChecker instance;

    private final Context context;

    private EmulatorChecker(Context context) {
        // The application context is kept, so the singleton does not hold on to the caller's
        // activity.
        this.context = context.getApplicationContext();
    }

    /**
     * The first call's context is used; later arguments are ignored.
     */
    public static synchronized EmulatorChecker get(Context context) {
        if (instance == null) {
            instance = new EmulatorChecker(context);
        }
        return instance;
    }

    /**
     * The answer is computed and delivered on the calling thread before check returns.
     */
    public void check(Callback callback) {
        callback.onResult(isEmulator());
    }

    /**
     * Emulators report the operator name "Android".
     */
    private String getOperatorName() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? null : tm.getNetworkOperatorName();
    }

    private boolean isEmulator() {
        // Any single match is enough; the operator name is queried only when all build checks
        // fail, and a null name matches nothing.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk")
                || "Android".equals(getOperatorName());
    }
}
