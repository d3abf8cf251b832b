/*
 * Chooses between app-based authorization and a download prompt for one channel app, described by
 * a ChannelAppInfo taken from the source at construction. authorize calls the subclass's startAuth
 * only when the channel package is installed and isAvailable also agrees. Otherwise it shows a
 * dialog whose single button opens the download URL and finishes the calling activity. Showing
 * either branch and clicking the button each report tracking events to HubbleTracker and
 * StatsReporter. Subclasses supply the login start plus the progress, result, code and reset
 * queries.
 */
package im.yixin.gamesdk.authorization.authorizer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import im.yixin.common.util.AppEnvironment;
import im.yixin.common.web.UrlLauncher;
import im.yixin.game.sdk.core.R;
import im.yixin.gamesdk.authorization.source.ChannelSource;
import im.yixin.gamesdk.authorization.source.OAuthSource;
import im.yixin.gamesdk.authorization.model.ChannelAppInfo;
import im.yixin.gamesdk.bootstrap.SdkInitializer;
import im.yixin.gamesdk.tracking.HubbleTracker;
import im.yixin.gamesdk.tracking.StatsReporter;

public abstract class BaseAuthorizer {

    /**
     * Read once in the constructor from source.getAuthModel(); every dialog text, package check
     * and download URL below comes from it.
     */
    private ChannelAppInfo channelInfo;

    private ChannelSource config;

    public BaseAuthorizer(ChannelSource source) {
        channelInfo = source.getAuthModel();
        config = source;
    }

    private void showDownloadDialog(final Activity activity) {

        HubbleTracker.getInstance().trackEvent4("AppDownloadShow");
        StatsReporter.report("Game_SDK_AppDownloadShow");

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Context pluginContext = SdkInitializer.getPluginContext();
        // The layout, ids and strings are resolved through the plugin context, not through the
        // activity that hosts the dialog.
        View rootView = LayoutInflater.from(pluginContext).inflate(R.layout.dialog_third_auth_dialog, null);
        TextView tv_title = (TextView) rootView.findViewById(R.id.tv_title);
        tv_title.setText(pluginContext.getString(
                R.string.download_third_auth_app_tip, SdkInitializer.getAppName(), channelInfo.getAppName()));
        Button btnDownload = (Button) rootView.findViewById(R.id.btn_down_load);
        btnDownload.setText(pluginContext.getString(R.string.download_third_auth_app, channelInfo.getAppName()));
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDownloadPage();
                dialog.dismiss();
                // This click is the only way out of the dialog because setCancelable(false) blocks
                // back-press dismissal, and it also finishes the calling activity.
                activity.finish();
            }
        });

        dialog.setCancelable(false);
        dialog.setContentView(rootView);
        dialog.show();
    }

    private boolean isPackageInstalled() {
        return AppEnvironment.isPackageInstalled(channelInfo.getPackageName());
    }

    private void openDownloadPage() {

        HubbleTracker.getInstance().trackEvent4("AppDownloadShow_Click");
        StatsReporter.report("Game_SDK_AppDownloadShowClicks");

        UrlLauncher.openUrlInApp(SdkInitializer.getHostContext(), channelInfo.getDownloadUrl(), false);
    }

    public void authorize(Activity activity) {
        // Both conditions must hold; a missing package or an isAvailable override returning false
        // leads to the download dialog instead of startAuth.
        if (isPackageInstalled() && isAvailable()) {
            HubbleTracker.getInstance().trackEvent4("AppLoginShow");
            StatsReporter.report("Game_SDK_AppLoginShow");
            startAuth(activity);
        } else {
            showDownloadDialog(activity);
        }
    }

    public abstract void startAuth(Context context);

    /**
     * The default allows the app path whenever the package is installed; subclasses override this
     * to force the download dialog.
     */
    protected boolean isAvailable() {
        return true;
    }

    public abstract boolean isInProgress();

    public abstract boolean isAuthorized();

    public abstract String getCode();

    public abstract void reset();

    public OAuthSource getType() {
        return config;
    }

    protected ChannelAppInfo getChannelInfo() {
        return channelInfo;
    }
}
