/*
 * Resets the window flags of payment-SDK activities on devices that show an on-screen navigation
 * bar. register() hands the callback to PluginHost only when hasSoftNavigationBar reports a soft
 * bar, so on other devices nothing is installed. Once installed, only onActivityStarted acts: it
 * reads the flags the window forced on itself, clears them, and adds a fixed set of fullscreen
 * layout flags.
 */
package im.yixin.gamesdk.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import im.yixin.common.log.Logger;
import org.joor.Reflect;

/**
 * 设备有虚拟导航栏时，为epay的Activity重设窗口flag
 */
public class NavigationBarCompat implements Application.ActivityLifecycleCallbacks {

    public static void register() {
        if (!hasSoftNavigationBar()) {
            return;
        }
        PluginHost.registerLifecycleCallbacks(new NavigationBarCompat());
    }

    /**
     * Below Lollipop the answer is always false. Otherwise the framework's
     * config_showNavigationBar boolean gives the default, and the qemu.hw.mainkeys system property
     * overrides it: "1" means no soft bar, "0" forces one, and any other value or a reflection
     * failure keeps the default.
     */
    private static boolean hasSoftNavigationBar() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        Resources res = PluginHost.getHostContext().getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        // getIdentifier returns 0 when the resource is absent, so id > 0 guards the getBoolean
        // call.
        boolean defValue = id > 0 && res.getBoolean(id);

        try {
            Reflect reflect = Reflect.on("android.os.SystemProperties").call("get", "qemu.hw.mainkeys");
            String navBarOverride = reflect.get();

            if ("1".equals(navBarOverride)) {
                return false;
            } else if ("0".equals(navBarOverride)) {
                return true;
            }
        } catch (Exception e) {
        }

        return defValue;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.debug(activity.toString());
        String clsName = activity.getClass().getName();
        if (clsName.startsWith("com.netease.epay.sdk") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Window window = activity.getWindow();
                Reflect reflect = Reflect.on(window);
                // The private field is read by reflection; if it cannot be read, the exception is
                // swallowed and the window keeps its flags unchanged.
                int flags = (int) reflect.get("mForcedWindowFlags");
                activity.getWindow().clearFlags(flags);  // 清除强制设置的窗口flag
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                        | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH);
            } catch (Exception e) {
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
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
