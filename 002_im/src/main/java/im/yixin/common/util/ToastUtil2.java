/*
 * Shows short or long toasts from a string or a string resource by routing each one through a
 * helper that decides the thread. makeToast only builds a short toast and leaves showing it to the
 * caller.
 */
package im.yixin.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil2 {

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    public static Toast makeToast(Context context, String text) {
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * Request tasks report errors from their worker thread, so off the main thread the toast is
     * posted to it.
     */
    private static void show(final Context context, final String text, final int duration) {
        // Comparing loopers tells whether this is the main thread. A worker thread that has no
        // looper gets null from myLooper, which also takes the posting path below.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, duration).show();
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        });
    }
}
