/*
 * Keeps the plugin's resources and the process-wide window manager in step with configuration
 * changes that the host receives. install registers one listener on the host context held by
 * SdkInitializer, so SdkInitializer.init must already have stored that context. On each change,
 * the listener recomputes the screen metrics and gives the new Configuration to the plugin
 * Resources. It then pushes the change to the global window manager through reflection.
 */
package im.yixin.gamesdk.bootstrap;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import im.yixin.common.log.Logger;
import im.yixin.common.util.ScreenUtil;
import im.yixin.util.reflect.Reflect;

public class ConfigChangeListener implements ComponentCallbacks {

    public static void install() {
        Context hostContext = SdkInitializer.getHostContext();
        hostContext.registerComponentCallbacks(new ConfigChangeListener());
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        ScreenUtil.initMetrics(SdkInitializer.getHostContext());
        SdkInitializer.getPluginContext().getResources().updateConfiguration(newConfig, null);
        try {
            Object windowManager = null;

            // Above API 16 the window manager singleton is in
            // WindowManagerGlobal.sDefaultWindowManager, and older releases keep it in
            // WindowManagerImpl.sWindowManager.
            if (Build.VERSION.SDK_INT > 16) {
                windowManager = Reflect.on("android.view.WindowManagerGlobal").get("sDefaultWindowManager");
            } else {
                windowManager = Reflect.on("android.view.WindowManagerImpl").get("sWindowManager");
            }
            if (windowManager != null) {
                Reflect.on(windowManager).call("reportNewConfiguration", newConfig);
                return;
            }
        } catch (Throwable e) {
            // Any reflection failure is logged and swallowed, so a configuration change never
            // propagates an exception into the host.
            Logger.error(ConfigChangeListener.class, "get WindowManagerGlobal error:", e);
        }

    }

    /**
     * Low-memory events are ignored.
     */
    @Override
    public void onLowMemory() {
        //do nothing
    }
}
