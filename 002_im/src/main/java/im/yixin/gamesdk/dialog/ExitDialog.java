/*
 * Shows the exit prompt and reports the player's choice through the Boolean listener: true means
 * leave the game, false means stay. When the exit config is absent or invalid, it answers true at
 * once and shows no dialog. Otherwise the exit button, the close icon, cancelling and the ad image
 * each end in dismissWithResult, which calls the listener and then dismisses the dialog. Before
 * that, the ad image opens the config URL, and goes through a web ticket request first when the
 * current token state is a URS source.
 */
package im.yixin.gamesdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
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

import im.yixin.common.image.ImageLoader2;
import im.yixin.common.util.ToastUtil2;
import im.yixin.common.util.ViewUtil;
import im.yixin.common.web.UrlLauncher;
import im.yixin.game.sdk.core.R;
import im.yixin.gamesdk.api.YXGameCallbackListener;
import im.yixin.gamesdk.authorization.AuthManager;
import im.yixin.gamesdk.authorization.UrsAuthManager;
import im.yixin.gamesdk.authorization.source.OAuthSource;
import im.yixin.gamesdk.authorization.source.OAuthSources;
import im.yixin.gamesdk.config.ConfigManager;
import im.yixin.gamesdk.config.ExitConfig;
import im.yixin.gamesdk.meta.MetaInfo;
import im.yixin.gamesdk.plugin.PluginHost;
import im.yixin.gamesdk.tracker.HubbleTracker;
import im.yixin.gamesdk.tracker.StatsReporter;

public class ExitDialog {

    public static void show(final Activity activity, final YXGameCallbackListener<Boolean> listener) {
        final ExitConfig exitConfig = ConfigManager.getInstance().getExitConfig();
        if (exitConfig == null || !exitConfig.isValid()) {
            listener.callback(0, true);
            return;
        }
        final Dialog dialog = new Dialog(activity);
        // The title bar is removed and the window background made transparent, so only the
        // inflated layout is drawn.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        dialog.getWindow().setBackgroundDrawable(dw);

        // Inflated from the plugin context, so R.layout.exit_dialog and the view ids are looked up
        // in the plugin's resources.
        View v = LayoutInflater.from(PluginHost.getPluginContext()).inflate(R.layout.exit_dialog, null);

        ImageView imageView = (ImageView) ViewUtil.findView(v, R.id.ad_img);
        Button exit = (Button) ViewUtil.findView(v, R.id.exit_btn);
        ImageView cancel = (ImageView) ViewUtil.findView(v, R.id.yx_game_sdk_close);

        // The secondary value is read once, when the dialog opens, and used as the "type" property
        // of every tracking event here, so a login change while the dialog is open does not change
        // it.
        final OAuthSource initialState = AuthManager.getInstance().getTokenManager().getTokenState();
        final String secondary = initialState == null ? null : initialState.getSecondary();
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithResult(dialog, listener, true);
                HubbleTracker.getInstance().trackEventWithProperty("exitBtn", "type", secondary);
                StatsReporter.recordEvent("CloseWindowExitClicks");
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HubbleTracker.getInstance().trackEventWithProperty("closeExit", "type", secondary);
                StatsReporter.recordEvent("CloseWindowCloseBtnClicks");
                dismissWithResult(dialog, listener, false);
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike secondary, the token state is read again at click time. A missing or
                // non-URS state opens the URL as it is; a URS state goes through
                // openUrlWithTicket, which may open a ticketed URL instead.
                OAuthSource tokenState = AuthManager.getInstance().getTokenManager().getTokenState();
                if (tokenState == null || !OAuthSources.isUrsSource(tokenState)) {
                    openInWebView(activity, exitConfig.getUrl(), dialog, listener);
                } else if (OAuthSources.isUrsSource(tokenState)) {
                    openUrlWithTicket(activity, exitConfig.getUrl(), dialog, listener);
                }
                StatsReporter.recordEvent(MetaInfo.getChannelInfo().isYixinChannel() ? "CloseWindowMoregamesClicksYX" : "CloseWindowMoregamesClicks");
            }
        });
        // A cancel, such as a back press, reports false. Calling dismiss() from the other paths
        // does not fire this listener, so those paths do not also report through here.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dismissWithResult(dialog, listener, false);
            }
        });
        dialog.setCancelable(true);
        dialog.setContentView(v);
        dialog.show();
        ImageLoader2.load(exitConfig.getImage(), imageView);

        StatsReporter.recordEvent(MetaInfo.getChannelInfo().isYixinChannel() ? "CloseWindowShowYX" : "CloseWindowShow");
        HubbleTracker.getInstance().trackEventWithProperty("exitWindowShow", "type", secondary);
    }

    /**
     * The listener is called before dismissing, so the caller gets the result while the dialog is
     * still on screen. The code is always 0; the Boolean carries the choice.
     */
    private static void dismissWithResult(Dialog dialog, YXGameCallbackListener<Boolean> listener, boolean result) {
        listener.callback(0, result);
        dialog.dismiss();
    }

    /**
     * Opening a page counts as staying in the game: after the in-app launch, the dialog closes
     * with false.
     */
    private static void openInWebView(Activity activity, String url, Dialog dialog, YXGameCallbackListener<Boolean> listener) {
        UrlLauncher.openUrlInApp(activity, url, false);
        dismissWithResult(dialog, listener, false);
    }

    /**
     * Only hosts ending in the fixed suffix get a web ticket; for example, host "a.b.org" is
     * opened directly. If the ticket succeeds, the ticket's recommend URL is opened instead of the
     * original. If it fails, a failure toast is shown and the result is true, so the caller goes
     * on to exit.
     */
    private static void openUrlWithTicket(final Activity activity, final String url, final Dialog dialog, final YXGameCallbackListener<Boolean> listener) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (!host.endsWith("163.com")) {
            openInWebView(activity, url, dialog, listener);
            return;
        }
        UrsAuthManager.getInstance().requestWebTicket(url, new URSAPICallback() {
            @Override
            public void onError(URSAPI ursapi, int code, int statusCode, String message, Object data, Object obj) {
                ToastUtil2.showToast(activity, "打开页面失败");
                dismissWithResult(dialog, listener, true);
            }

            @Override
            public void onSuccess(URSAPI ursapi, Object data, Object obj) {
                WebTicket ticket = (WebTicket) data;
                openInWebView(activity, ticket.getRecommendUrl(), dialog, listener);
            }
        });
    }
}
