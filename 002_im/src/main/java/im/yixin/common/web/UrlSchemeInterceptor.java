/*
 * Matches URLs against registered prefixes and runs the handler for each match. The only prefix
 * registered is the certification base URL from SdkConfig, mapped to a dialog that asks the user
 * to confirm going back to the login screen.
 */
package im.yixin.common.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import im.yixin.common.dialog.DialogFactory;
import im.yixin.gamesdk.authorization.AuthManager;
import im.yixin.gamesdk.net.SdkConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Url Scheme 拦截
 */
public class UrlSchemeInterceptor {

    private interface SchemeHandler {
        boolean handle(Activity activity, String url);
    }

    /**
     * Filled once in the static block; the keys are URL prefixes compared with startsWith.
     */
    private static Map<String, SchemeHandler> handlers = new HashMap<>();

    static {
        handlers.put(SdkConfig.Urls.certificationBaseUrl(), new ExitConfirmHandler());
    }

    /**
     * 拦截URL
     *
     * @param activity activity
     * @param url url
     * @return true 代表拦截成功
     */
    public static boolean interceptUrl(Activity activity, String url) {
        if(activity == null) {
            return false;
        }

        if(TextUtils.isEmpty(url)) {
            return false;
        }
        boolean matched = false;

        // Every matching prefix runs its handler, not just the first, and HashMap gives no
        // iteration order. The handlers' return values are ignored, so the result only says
        // whether some prefix matched.
        for(String entry : handlers.keySet()) {
            if(url.startsWith(entry)) {
                matched = true;
                handlers.get(entry).handle(activity, url);
            }
        }

        return matched;
    }

    /**
     * 退出确认
     */
    private static class ExitConfirmHandler implements SchemeHandler {
        @Override
        public boolean handle(final Activity activity, String url) {
            AlertDialog.Builder builder = DialogFactory.createAlertDialog(activity);
            builder.setMessage("退出后将回到登录界面，是否确认返回？");
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });


            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Confirming logs out, starts login from this activity, then finishes the
                    // activity that showed the dialog.
                    AuthManager.getInstance().logout(true);
                    AuthManager.getInstance().login(activity);
                    activity.finish();
                }
            });

            // Not cancelable, so back presses and outside taps cannot dismiss it and the user must
            // pick one of the two buttons.
            builder.setCancelable(false);
            builder.show();
            return true;
        }
    }
}
