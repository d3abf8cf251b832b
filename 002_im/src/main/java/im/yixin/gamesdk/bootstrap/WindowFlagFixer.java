/*
 * Registers a lifecycle callback on the plugin application only if hasNavigationBar returns true
 * at install time, so the detection runs once. Detection reads the framework bool
 * config_showNavigationBar, and the qemu.hw.mainkeys system property can override it. Only
 * onActivityStarted acts. On KitKat or later, for activities whose class name starts with
 * com.netease.epay.sdk, it clears the window's recorded forced flags and then adds a fixed flag
 * mask.
 */
package im.yixin.gamesdk.bootstrap;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import im.yixin.common.log.Logger;
import im.yixin.util.reflect.Reflect;

/**
 * 在有导航栏的设备上重设网易支付页面的window flag
 */
public class WindowFlagFixer implements Application.ActivityLifecycleCallbacks {

    public static void install() {
        if (hasNavigationBar()) {
            SdkInitializer.registerPluginLifecycleCallbacks(new WindowFlagFixer());
        }
    }

    private static boolean hasNavigationBar() {
        boolean hasNavigationBar = false;
        // Below Lollipop the result stays false, so nothing is installed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Resources rs = SdkInitializer.getHostContext().getResources();
            int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
            // getIdentifier returns 0 when the resource is absent, which leaves the result false.
            if (id > 0) {
                hasNavigationBar = rs.getBoolean(id);
            }
            try {
                // SystemProperties is hidden, so it is reached by reflection; a failure keeps the
                // resource-based answer.
                Reflect systemPropertiesReflect = Reflect.on("android.os.SystemProperties");
                String navBarOverride = (String) systemPropertiesReflect.call("get", "qemu.hw.mainkeys").get();
                // "1" overrides the answer to no navigation bar and "0" to a navigation bar; any
                // other value leaves the resource answer.
                if ("1".equals(navBarOverride)) {
                    hasNavigationBar = false;
                } else if ("0".equals(navBarOverride)) {
                    hasNavigationBar = true;
                }
            } catch (Exception e) {
            }
        }
        return hasNavigationBar;
    }

    /**
     * The fix runs on start, not on creation.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Every started plugin activity is logged, not only payment pages.
        Logger.debug(activity.toString());
        String className = activity.getClass().getName();
        if (className.startsWith("com.netease.epay.sdk")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    Window window = activity.getWindow();
                    Reflect reflect = Reflect.on(activity.getWindow());
                    // Reads the private mForcedWindowFlags field of the framework Window; if it is
                    // missing, the exception is swallowed and the window is left unchanged.
                    int val = (Integer) reflect.get("mForcedWindowFlags");
                    window.clearFlags(val);

                    // The mask is added after the clear, so its bits end up set even if the clear
                    // removed them.
                    window.addFlags(8455424);
                } catch (Exception e) {
                }
            }
        }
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
