/*
 * Decides how a third-party login starts. login() checks two things: that the channel app named in
 * the session's AppAuthInfo is installed, and that the subclass wants app login. If both hold it
 * records tracker events and calls the subclass's performLogin; otherwise it shows a
 * non-cancelable dialog offering to download that app. The AppAuthInfo is taken from the session
 * once, in the constructor, and subclasses read it through getAppInfo(). Subclasses supply the
 * real login, availability, authorization state, channel name and cancel behaviour.
 */
package im.yixin.gamesdk.authorization.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import im.yixin.common.util.AppEnvironment;
import im.yixin.common.web.UrlLauncher;
import im.yixin.game.sdk.core.R;
import im.yixin.gamesdk.authorization.source.AbstractOAuthSource;
import im.yixin.gamesdk.authorization.source.OAuthSource;
import im.yixin.gamesdk.authorization.model.AppAuthInfo;
import im.yixin.gamesdk.plugin.PluginHost;
import im.yixin.gamesdk.tracker.HubbleTracker;
import im.yixin.gamesdk.tracker.StatsReporter;

/**
 * 登陆处理器
 *
 */
public abstract class AuthLoginHandler {
    private AppAuthInfo appInfo;
    private AbstractOAuthSource session;

    public AuthLoginHandler(AbstractOAuthSource session) {
        // Read once here; a null session throws NullPointerException at once, and a null auth
        // model makes login() throw when isAppInstalled reads the package name.
        appInfo = session.getAuthModel();
        this.session = session;
    }

    /**
     * 检测指定的应用是否已经安装
     *
     * @return true已安装，否则未安装
     */
    private boolean isAppInstalled() {
        return AppEnvironment.isPackageInstalled(appInfo.getChannelAppPackageName());
    }

    /**
     * 提示用户安装应用
     */
    private void showDownloadDialog(final Activity activity) {
        HubbleTracker.getInstance().trackEvent("AppDownloadShow");
        StatsReporter.recordEvent("Game_SDK_AppDownloadShow");
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the inflated layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The layout and its view ids come from the SDK's own R class, so they are inflated
        // through the plugin context. The strings below are resolved through it as well.
        LayoutInflater inflater = LayoutInflater.from(PluginHost.getPluginContext());
        View containView = inflater.inflate(R.layout.dialog_third_auth_dialog, null);
        TextView titleView = (TextView) containView.findViewById(R.id.tv_title);
        // The title is formatted with two arguments, the host app name first and the channel app
        // name second.
        titleView.setText(PluginHost.getPluginContext().getString(R.string.download_third_auth_app_tip, PluginHost.getHostAppName(),
                appInfo.getChannelAppName()));
        Button button = (Button) containView.findViewById(R.id.btn_down_load);
        button.setText(PluginHost.getPluginContext().getString(R.string.download_third_auth_app, appInfo.getChannelAppName()));
        // The button is the only exit the dialog offers; it opens the download address, closes the
        // dialog and finishes the calling activity, so the login attempt ends there.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDownloadUrl();
                dialog.dismiss();
                activity.finish();
            }
        });
        // With cancel disabled, the back key and outside taps do not close the dialog.
        dialog.setCancelable(false);
        dialog.setContentView(containView);
        dialog.show();
    }

    /**
     * 打开下载指定应用的url
     */
    private void openDownloadUrl() {
        HubbleTracker.getInstance().trackEvent("AppDownloadShow_Click");
        StatsReporter.recordEvent("Game_SDK_AppDownloadShowClicks");
        // The address is opened through the host context rather than the activity passed to
        // login().
        UrlLauncher.openUrlInApp(PluginHost.getHostContext(), appInfo.getAppDownloadUrl(), false);
    }

    /**
     * 登陆请求
     */
    public void login(Activity context) {
        // App login needs both checks to pass. For example, an installed app with
        // shouldLoginWithApp() returning false still leads to the download dialog.
        if (!isAppInstalled() || !shouldLoginWithApp())
            showDownloadDialog(context);
        else {
            HubbleTracker.getInstance().trackEvent("AppLoginShow");
            StatsReporter.recordEvent("Game_SDK_AppLoginShow");
            performLogin(context);
        }
    }

    /**
     * 执行登陆行为
     */
    public abstract void performLogin(Context context);

    /**
     * 是否通过已安装的第三方应用登陆
     */
    protected boolean shouldLoginWithApp() {
        // With this default, the choice in login() depends on installation alone; an override
        // returning false sends every login() call to the download dialog.
        return true;
    }

    public abstract boolean isAvailable();

    public abstract boolean isAuthorized();

    public abstract String getChannelName();

    public abstract void cancel();

    /**
     * Exposes the stored source only through its OAuthSource interface type.
     */
    public OAuthSource getSession() {
        return session;
    }

    protected AppAuthInfo getAppInfo() {
        return appInfo;
    }

}
