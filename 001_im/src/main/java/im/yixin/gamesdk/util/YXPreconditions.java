package im.yixin.gamesdk.util;

import android.os.Looper;

/**
 * 调用条件检查
 */
public class YXPreconditions {

    /**
     * Throws IllegalStateException with the given message when called on the UI thread.
     */
    public static void checkWorkThread(String message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException(message);
        }
    }
}
