/*
 * Shows short toasts. init must run first so that show(msg) has the stored application context,
 * which avoids holding an Activity.
 */
package im.yixin.sdk.base.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    private static Context sContext;

    private ToastUtils() {
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void show(String msg) {
        show(msg, sContext);
    }

    public static void show(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
