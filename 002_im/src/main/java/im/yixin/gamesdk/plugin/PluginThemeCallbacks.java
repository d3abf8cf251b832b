/*
 * Applies the themes declared in the plugin's package info to plugin activities as they are
 * created. register() installs the callback only when the configured version code is 22 or lower
 * and the plugin context supplies a PackageInfo under GetPluginPkgInfo. For each new activity
 * whose class name matches a declared activity, the declared theme is set and the resources are
 * updated with the host configuration and the current display metrics.
 */
package im.yixin.gamesdk.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import im.yixin.gamesdk.api.YXGameConfig;

/**
 * 插件的主题
 */
public class PluginThemeCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Supplied once at registration and read on every activity creation; a null or empty
     * activities array makes the callback do nothing.
     */
    final PackageInfo pluginPackageInfo;

    public PluginThemeCallbacks(PackageInfo packageInfo) {
        this.pluginPackageInfo = packageInfo;
    }

    public static void register() {
        if (YXGameConfig.getVersionCode() > 22) {
            return;
        }
        Context context = PluginHost.getPluginContext();
        PackageInfo packageInfo = (PackageInfo) context.getSystemService("GetPluginPkgInfo");
        if (packageInfo == null) {
            return;
        }
        PluginHost.registerLifecycleCallbacks(new PluginThemeCallbacks(packageInfo));
    }

    @Override
    public void onActivityCreated(Activity act, Bundle savedInstanceState) {
        ActivityInfo[] activityInfos = pluginPackageInfo.activities;
        if (activityInfos != null && activityInfos.length > 0) {
            String activityName = act.getClass().getName();
            // A name starting with a dot is treated as relative and prefixed with the package
            // name, so .Main in package a.b becomes a.b.Main before the comparison.
            if (activityName.startsWith(".")) {
                activityName = pluginPackageInfo.packageName + activityName;
            }
            for (ActivityInfo activityInfo : activityInfos) {
                if (TextUtils.equals(activityName, activityInfo.name)) {
                    int themeResId = activityInfo.getThemeResource();
                    // A theme id of 0 means none is declared, and the activity keeps its current
                    // theme; the configuration update still runs, and the loop stops at the first
                    // match.
                    if (themeResId != 0) {
                        act.setTheme(themeResId);
                    }

                    // 用宿主的配置和当前屏幕尺寸更新Activity的资源配置
                    DisplayMetrics dm = new DisplayMetrics();
                    act.getWindowManager().getDefaultDisplay().getMetrics(dm);
                    act.getResources().updateConfiguration(PluginHost.getHostContext().getResources().getConfiguration(), dm);
                    break;
                }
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
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
