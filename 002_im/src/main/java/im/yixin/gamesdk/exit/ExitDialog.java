/*
 * Shows a promotional exit dialog built from the exit configuration and reports the user's choice
 * through a boolean callback. show wires up the exit button, the close icon, the promo image and
 * cancellation. Every one of these paths ends in dismissWithResult, which calls the listener and
 * closes the dialog. The promo image opens the configured URL. For a login from a URS source whose
 * URL host ends in the checked suffix, that URL is first exchanged for a web-ticket URL.
 * Statistics and tracking events are sent when the dialog is shown and on each click.
 */
package im.yixin.gamesdk.exit;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.vo.WebTicket;

import im.yixin.common.image.ImageLoader;
import im.yixin.common.util.ToastUtil;
import im.yixin.common.util.ViewUtil;
import im.yixin.common.web.UrlLauncher;
import im.yixin.game.sdk.core.R;
import im.yixin.gamesdk.api.YXGameCallbackListener;
import im.yixin.gamesdk.authorization.LoginManager;
import im.yixin.gamesdk.authorization.UrsSdkManager;
import im.yixin.gamesdk.authorization.source.OAuthSource;
import im.yixin.gamesdk.authorization.source.OAuthSources;
import im.yixin.gamesdk.bootstrap.SdkInitializer;
import im.yixin.gamesdk.config.ConfigManager;
import im.yixin.gamesdk.config.ExitConfig;
import im.yixin.gamesdk.meta.MetaInfo;
import im.yixin.gamesdk.tracking.HubbleTracker;
import im.yixin.gamesdk.tracking.StatsReporter;

/**
 * 支持获取退出，展示退出推广窗口
 * <p/>
 */
public class ExitDialog {

    /**
     * 展示
     *
     * @param activity 上下文
     */
    public static void show(final Activity activity, final YXGameCallbackListener<Boolean> listener) {
        final ExitConfig exitConfig = ConfigManager.getInstance().getExitConfig();

        // With no config or an invalid one there is nothing to show, so the listener gets TRUE at
        // once and no dialog is created.
        if (exitConfig == null || !exitConfig.isValid()) {
            listener.callback(0, Boolean.TRUE);
            return;
        }

        final Dialog baseDialog = new Dialog(activity);
        baseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Removing the title and making the window background transparent leaves only the inflated
        // layout visible.
        baseDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The layout is inflated through SdkInitializer.getPluginContext() rather than the
        // activity, so it resolves against that context's resources.
        View v = LayoutInflater.from(SdkInitializer.getPluginContext()).inflate(R.layout.exit_dialog, null);

        ImageView adImage = (ImageView) ViewUtil.findView(v, R.id.ad_img);
        Button exit = (Button) ViewUtil.findView(v, R.id.exit_btn);
        ImageView closeImg = (ImageView) ViewUtil.findView(v, R.id.yx_game_sdk_close);

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit button is the only control that reports true. The listener fires before
                // the dialog is dismissed.
                dismissWithResult(baseDialog, listener, true);
                trackWithAuthType("exitBtn");
                StatsReporter.report("CloseWindowExitClicks");

            }
        });

        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackWithAuthType("closeExit");
                StatsReporter.report("CloseWindowCloseBtnClicks");
                // Closing with the icon reports false, the same as a cancel.
                dismissWithResult(baseDialog, listener, false);
            }
        });

        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only logins with a URS auth type take the web-ticket route. A null auth type,
                // meaning no login, falls to the plain open below.
                OAuthSource source = LoginManager.getInstance().getLoginStatus().getAuthType();
                if (source != null && OAuthSources.isUrs(source)) {
                    if (OAuthSources.isUrs(source)) {
                        openRecommendUrl(activity, exitConfig.getUrl(), baseDialog, listener);
                    }
                } else {
                    // Opening directly dismisses the dialog at once with false.
                    openInBrowser(activity, exitConfig.getUrl(), baseDialog, listener);
                }
                if (MetaInfo.getChannelInfo().isYixin()) {
                    StatsReporter.report("CloseWindowMoregamesClicksYX");
                } else {
                    StatsReporter.report("CloseWindowMoregamesClicks");
                }
            }
        });

        // A back press or other cancel reports false. Dialog.dismiss() does not invoke the cancel
        // listener, so the button paths do not report a second time.
        baseDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismissWithResult(baseDialog, listener, false);
            }
        });
        baseDialog.setCancelable(true);
        baseDialog.setContentView(v);
        baseDialog.show();

        //加载推广图片
        ImageLoader.load(exitConfig.getImage(), adImage);

        if (MetaInfo.getChannelInfo().isYixin()) {
            StatsReporter.report("CloseWindowShowYX");
        } else {
            StatsReporter.report("CloseWindowShow");
        }

        trackWithAuthType("exitWindowShow");
    }

    /**
     * Tracks event with the login's auth type; with no login there is nothing to track.
     */
    private static void trackWithAuthType(String event) {
        OAuthSource authType = LoginManager.getInstance().getLoginStatus().getAuthType();
        if (authType != null) {
            HubbleTracker.getInstance().trackEvent2(event, "type", authType.getSecondary());
        }
    }

    /**
     * Code 0 with the given boolean is delivered first, then the dialog closes.
     */
    private static void dismissWithResult(Dialog dialog, YXGameCallbackListener<Boolean> listener, boolean success) {
        listener.callback(0, success);
        dialog.dismiss();
    }

    private static void openInBrowser(Activity activity, String url, Dialog dialog, YXGameCallbackListener<Boolean> listener) {
        UrlLauncher.openUrlInApp(activity, url, false);
        dismissWithResult(dialog, listener, false);
    }

    /**
     * Hosts that do not end in the checked suffix open immediately. For matching hosts,
     * requestWebTicket answers through a callback, and the dialog stays open until one of its
     * methods runs. Note that uri.getHost() must return non-null here.
     */
    private static void openRecommendUrl(final Activity activity, final String url, final Dialog dialog, final YXGameCallbackListener<Boolean> listener) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (!host.endsWith("163.com")) {
            openInBrowser(activity, url, dialog, listener);
            return;
        }

        //get temp webticket
        UrsSdkManager urs = UrsSdkManager.getInstance();
        urs.requestWebTicket(url, new URSAPICallback() {
            @Override
            public void onError(URSAPI ursapi, int i, int i1, String s, Object o, Object o1) {
                // On ticket failure a toast is shown and the listener receives true, unlike the
                // other ad paths, which report false.
                ToastUtil.show(activity, "打开页面失败");
                dismissWithResult(dialog, listener, true);
            }

            @Override
            public void onSuccess(URSAPI ursapi, Object o, Object o1) {
                // On success the ticket's recommend URL, not the configured one, is opened, and
                // the dialog closes with false.
                WebTicket ticket = (WebTicket) o;
                openInBrowser(activity, ticket.getRecommendUrl(), dialog, listener);
            }
        });
    }
}
