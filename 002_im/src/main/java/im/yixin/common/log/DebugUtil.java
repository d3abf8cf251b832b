package im.yixin.common.log;

import android.util.Log;

/**
 * The SDK's debug switch. It is on while the log tag "YXGameSDK" is loggable at DEBUG, e.g. after
 * "adb shell setprop log.tag.YXGameSDK DEBUG".
 */
public final class DebugUtil {
    private static final String TAG = "YXGameSDK";

    public static boolean isDebug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }
}
