/*
 * Relays every host-application activity lifecycle event to the callbacks registered on the
 * plugin's Application. install casts the host context to Application and registers one
 * dispatcher, so the host context must be the Application itself. Each event re-reads the plugin's
 * current callbacks through collectCallbacks. Callbacks added later, such as those added by
 * PluginActivityThemer and WindowFlagFixer through
 * SdkInitializer.registerPluginLifecycleCallbacks, are therefore reached without reinstalling.
 * Callbacks run in array order, and a null array drops the event.
 */
package im.yixin.gamesdk.bootstrap;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import im.yixin.util.reflect.Reflect;

/**
 * 分发生命周期回调事件给注册在插件的生命周期监听器
 */
public class PluginCallbackDispatcher implements Application.ActivityLifecycleCallbacks {

    public static void install() {
        // The cast throws ClassCastException if the host context is not an Application.
        Application application = (Application) SdkInitializer.getHostContext();
        application.registerActivityLifecycleCallbacks(new PluginCallbackDispatcher());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // The array is a snapshot taken per event, so a callback registered while the loop runs is
        // first reached on the next event.
        Object[] callbacks = collectCallbacks();
        if (callbacks != null) {
            for (int i = 0; i < callbacks.length; i++) {
                // Every element is cast to ActivityLifecycleCallbacks. An exception thrown by one
                // callback propagates and skips the callbacks after it.
                Application.ActivityLifecycleCallbacks cb = (Application.ActivityLifecycleCallbacks) callbacks[i];
                cb.onActivityCreated(activity, bundle);
            }

        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Same per-event snapshot and ordered dispatch as creation.
        Object[] callbacks = collectCallbacks();
        if (callbacks != null) {
            for (int i = 0; i < callbacks.length; i++) {
                Application.ActivityLifecycleCallbacks cb = (Application.ActivityLifecycleCallbacks) callbacks[i];
                cb.onActivityStarted(activity);
            }

        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Object[] callbacks = collectCallbacks();
        if (callbacks != null) {
            for (int i = 0; i < callbacks.length; i++) {
                Application.ActivityLifecycleCallbacks cb = (Application.ActivityLifecycleCallbacks) callbacks[i];
                cb.onActivityResumed(activity);
            }

        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Object[] callbacks = collectCallbacks();
        if (callbacks != null) {
            for (int i = 0; i < callbacks.length; i++) {
                Application.ActivityLifecycleCallbacks cb = (Application.ActivityLifecycleCallbacks) callbacks[i];
                cb.onActivityPaused(activity);
            }

        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Object[] callbacks = collectCallbacks();
        if (callbacks != null) {
            for (int i = 0; i < callbacks.length; i++) {
                Application.ActivityLifecycleCallbacks cb = (Application.ActivityLifecycleCallbacks) callbacks[i];
                cb.onActivityStopped(activity);
            }

        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        // Each callback receives the same Bundle, so every one of them can write its state into
        // it.
        Object[] callbacks = collectCallbacks();
        if (callbacks != null) {
            for (int i = 0; i < callbacks.length; i++) {
                Application.ActivityLifecycleCallbacks cb = (Application.ActivityLifecycleCallbacks) callbacks[i];
                cb.onActivitySaveInstanceState(activity, bundle);
            }

        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Destruction is forwarded like every other event; nothing is unregistered here.
        Object[] callbacks = collectCallbacks();
        if (callbacks != null) {
            for (int i = 0; i < callbacks.length; i++) {
                Application.ActivityLifecycleCallbacks cb = (Application.ActivityLifecycleCallbacks) callbacks[i];
                cb.onActivityDestroyed(activity);
            }

        }
    }

    /**
     * Asks the plugin context for its Application under the service name "GetPluginApplication".
     * It then calls the Application's private collectActivityLifecycleCallbacks through reflection
     * to get the registered callbacks as an array.
     */
    private Object[] collectCallbacks() {
        try {
            Application pluginApp = (Application) SdkInitializer.getPluginContext().getSystemService("GetPluginApplication");
            return (Object[]) Reflect.on(pluginApp).call("collectActivityLifecycleCallbacks").get();

        } catch (Throwable e) {
            //do nothing
        }

        // Any Throwable from the lookup or the reflective call ends here, and callers then skip
        // dispatch.
        return null;
    }
}
