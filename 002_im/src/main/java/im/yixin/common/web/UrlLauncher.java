package im.yixin.common.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import im.yixin.common.log.Logger;
import im.yixin.common.util.ToastUtil2;
import im.yixin.common.web.activity.CustomWebViewActivity;

/**
 * 内部处理URL的中转类
 */
public class UrlLauncher {

    private static String normalizeUrl(String url) {
        return url;
    }

    /**
     * A missing handler app is reported to the user as a toast instead of being thrown to the
     * caller.
     */
    private static final void startIntent(Context context, Intent intent) {
        try {
            launchIntent(context, intent);
        } catch (ActivityNotFoundException ex) {
            ToastUtil2.makeToast(context, "打开Url出现错误！").show();
        }
    }

    public static final void openUrl(final Context context, final String url) {
        openUrlInApp(context, url, false);
    }

    private static void openViewIntent(Context context, String url, Bundle extras) {
        // 将大写的scheme转为小写
        if(url.startsWith("HTTP://")) {
            url = new StringBuilder().append("http").append(url.substring("HTTP".length())).toString();
        } else if(url.startsWith("HTTPS://")) {
            url = new StringBuilder().append("https").append(url.substring("HTTPS".length())).toString();
        }
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (null != extras) {
            it.putExtras(extras);
        }

        try {
            startIntent(context, it);
        } catch (ActivityNotFoundException e) {
            Logger.warn(UrlLauncher.class, "Nothing available to handle " + it);
        }
    }

    public static final void openUrlInApp(final Context context, final String strUrl, final boolean needLogin) {
        openUrlWithOptions(context, strUrl, needLogin, null);
    }

    /**
     * 打开URL
     *
     * @param context   上下文
     * @param strUrl    url
     * @param needLogin 是否在内置WebView中打开
     * @param extra    额外参数
     */
    public static final void openUrlWithOptions(final Context context, final String strUrl, final boolean needLogin, Bundle extra) {
        // Null or empty URLs are ignored without any message.
        if (TextUtils.isEmpty(strUrl)) {
            return;
        }

        String url = normalizeUrl(strUrl);

        if (!needLogin) {
            openViewIntent(context, url, extra);
        } else {
            Intent it = new Intent(context, CustomWebViewActivity.class);
            // extra is merged after load_url, so a load_url key inside extra replaces the URL set
            // here.
            it.putExtra("load_url", url);
            if (null != extra) {
                it.putExtras(extra);
            }

            // A non-Activity context needs a new task to start an activity. From an Activity the
            // flag is left off, so the page opens in the caller's task.
            if (!(context instanceof Activity)) {
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(it);
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(0, 0);
            }
        }
    }

    private static final void launchIntent(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        // The flag is added to the caller's intent object itself, so that intent keeps it if it is
        // reused.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        String intentStr = String.valueOf(intent);
        String extrasStr = String.valueOf(intent.getExtras());
        Logger.debug(UrlLauncher.class, "Launching intent: " + intentStr + " with extras: " + extrasStr);

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    public static void openVideo(Context context, String videoUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Unlike the URL path, a failure here is only logged, not toasted, and no
        // CLEAR_WHEN_TASK_RESET flag is added.
        intent.setDataAndType(Uri.parse(videoUrl), "video/*");
        try {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(0, 0);
            }
        } catch (ActivityNotFoundException e) {
            Logger.warn(UrlLauncher.class, "Nothing available to handle " + intent);
        }
    }
}
