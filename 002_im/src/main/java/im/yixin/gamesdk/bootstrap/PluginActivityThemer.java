/*
 * Applies the theme declared in the plugin manifest, and the host's configuration, to each plugin
 * activity as it is created. install acts only when YXGameConfig.getVersionCode() is 22 or lower.
 * It fetches the plugin PackageInfo through a custom system-service name on the plugin context,
 * then registers an instance on the plugin application through SdkInitializer. onActivityCreated
 * compares the activity's class name with the declared activities and handles only the first
 * match. The other callbacks do nothing.
 */
package im.yixin.gamesdk.bootstrap;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import im.yixin.gamesdk.api.YXGameConfig;

public class PluginActivityThemer implements Application.ActivityLifecycleCallbacks {
    /**
     * The package whose activities array is searched on every creation; it is fixed at
     * construction.
     */
    final PackageInfo packageInfo;

    public PluginActivityThemer(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    public static void install() {
        if (YXGameConfig.getVersionCode() <= 22) {
            Context context = SdkInitializer.getPluginContext();
            // The plugin context answers the service name "GetPluginPkgInfo"; a null result means
            // no themer is registered.
            PackageInfo packageInfo = (PackageInfo) context.getSystemService("GetPluginPkgInfo");
            if (packageInfo != null) {
                SdkInitializer.registerPluginLifecycleCallbacks(new PluginActivityThemer(packageInfo));
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        ActivityInfo[] activityInfos = packageInfo.activities;
        // A package with no declared activities leaves every activity untouched.
        if (activityInfos == null || activityInfos.length <= 0) {
            return;
        }

        String activityName = activity.getClass().getName();
        // A leading dot is expanded with the package name, e.g. ".Main" in package "com.a" becomes
        // "com.a.Main".
        if (activityName.startsWith(".")) {
            activityName = packageInfo.packageName + activityName;
        }

        for (ActivityInfo info : activityInfos) {
            if (TextUtils.equals(activityName, info.name)) {
                int theme = info.getThemeResource();
                // A theme of 0 means the manifest declares none, so the activity keeps its current
                // theme.
                if (theme != 0) {
                    activity.setTheme(theme);
                }

                // 用宿主的Configuration和当前屏幕的DisplayMetrics更新Activity的资源
                DisplayMetrics metrics = new DisplayMetrics();
                // The metrics are read from the display itself, so the resources match the screen
                // as it is now.
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                Configuration config = SdkInitializer.getHostContext().getResources().getConfiguration();
                activity.getResources().updateConfiguration(config, metrics);
                // Only the first matching entry is applied.
                return;
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
