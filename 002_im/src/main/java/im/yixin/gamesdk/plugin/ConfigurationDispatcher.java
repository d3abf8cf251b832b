/*
 * Forwards host configuration changes into the plugin: once registered on the host context, each
 * change refreshes screen metrics, updates the plugin's resources with the new configuration, and
 * then reports it to the process-wide window manager found by reflection.
 */
package im.yixin.gamesdk.plugin;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.os.Build;

import im.yixin.common.log.Logger;
import im.yixin.common.util.ScreenUtil;
import org.joor.Reflect;

/**
 * 转发配置变更
 */
public class ConfigurationDispatcher implements ComponentCallbacks {

    public static void register() {
        PluginHost.getHostContext().registerComponentCallbacks(new ConfigurationDispatcher());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        ScreenUtil.initScreenMetrics(PluginHost.getHostContext());
        PluginHost.getPluginContext().getResources().updateConfiguration(newConfig, null);

        try {
            Object gm;
            // Above API 16 the global window manager is read from WindowManagerGlobal, and older
            // releases read it from WindowManagerImpl; any reflection failure is logged, and the
            // resource update already done stands.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                gm = Reflect.on("android.view.WindowManagerGlobal").get("sDefaultWindowManager");
            } else {
                gm = Reflect.on("android.view.WindowManagerImpl").get("sWindowManager");
            }
            if (gm != null) {
                Reflect reflect = Reflect.on(gm);
                reflect.call("reportNewConfiguration", newConfig);
            }
        } catch (Throwable e) {
            Logger.error(ConfigurationDispatcher.class, "get WindowManagerGlobal error:", e);
        }
    }

    @Override
    public void onLowMemory() {
    }
}
