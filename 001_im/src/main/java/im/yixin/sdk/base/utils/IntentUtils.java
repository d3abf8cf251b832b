/*
 * Starts SDK activities by class, with no extra, one string extra, or a list of name-value pairs
 * built by ParamUtils. The ForResult variants take an Activity so the result comes back to it.
 */
package im.yixin.sdk.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * 启动 SDK 的界面，参数以字符串 extra 传递。
 */
public class IntentUtils {

    private IntentUtils() {
    }

    public static void startAty(Context context, Class<?> cls) {
        context.startActivity(newIntent(context, cls));
    }

    public static void startAty(Context context, Class<?> cls, String name, String value) {
        context.startActivity(newIntent(context, cls).putExtra(name, value));
    }

    public static void startAtyForResult(Activity activity, Class<?> cls, int requestCode) {
        activity.startActivityForResult(new Intent(activity, cls), requestCode);
    }

    public static void startAtyForResult(Activity activity, Class<?> cls, String name, String value, int requestCode) {
        activity.startActivityForResult(new Intent(activity, cls).putExtra(name, value), requestCode);
    }

    public static void startAtyForResult(Activity activity, Class<?> cls, List<ParamUtils.NameValue> params, int requestCode) {
        Intent intent = new Intent(activity, cls);
        // Extras are added in list order, so a name repeated later replaces the earlier value.
        for (ParamUtils.NameValue param : params) {
            intent.putExtra(param.name, param.value);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    private static Intent newIntent(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added only then; the ForResult methods always
        // start from an Activity and skip it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
