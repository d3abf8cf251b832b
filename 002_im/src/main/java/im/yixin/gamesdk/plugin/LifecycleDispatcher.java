/*
 * Relays each activity lifecycle event seen by the host Application to the callbacks collected by
 * the plugin's Application. register() casts the host context to Application, so PluginHost.init
 * must have stored the contexts first. On every event the callback array is fetched again through
 * getPluginCallbacks, so callbacks added or removed on the plugin side take effect on the next
 * event. If the lookup fails, that event is not forwarded at all.
 */
package im.yixin.gamesdk.plugin;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import org.joor.Reflect;

/**
 * 生命周期的转发处理类
 */
public class LifecycleDispatcher implements Application.ActivityLifecycleCallbacks {

    public static void register() {
        Application app = (Application) PluginHost.getHostContext();
        app.registerActivityLifecycleCallbacks(new LifecycleDispatcher());
    }

    /**
     * Looks up the plugin Application under the GetPluginApplication service name and reflectively
     * calls its collectActivityLifecycleCallbacks; any throwable during the lookup yields null
     * instead of propagating.
     */
    private Object[] getPluginCallbacks() {
        Object[] callbacks;
        try {
            Application app = (Application) PluginHost.getPluginContext().getSystemService("GetPluginApplication");
            Reflect reflect = Reflect.on(app).call("collectActivityLifecycleCallbacks");
            callbacks = reflect.get();
        } catch (Throwable e) {
            callbacks = null;
        }
        return callbacks;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Object[] callbacks = getPluginCallbacks();
        // Null means the lookup failed, so nothing is forwarded; each element is cast to
        // ActivityLifecycleCallbacks and called in array order.
        if (callbacks != null) {
            for (int i = 0; i < callbacks.length; i++) {
                ((Application.ActivityLifecycleCallbacks) callbacks[i]).onActivityCreated(activity, savedInstanceState);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Object[] callbacks = getPluginCallbacks();
        if (callbacks != null) {
            for (int i = 0; i < callbacks.length; i++) {
                ((Application.ActivityLifecycleCallbacks) callbacks[i]).onActivityStarted(activity);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Object[] callbacks = getPluginCallbacks();
        if (callbacks != null) {
            for (int i = 0; i < callbacks.length; i++) {
                ((Application.ActivityLifecycleCallbacks) callbacks[i]).onActivityResumed(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Object[] callbacks = getPluginCallbacks();
        if (callbacks != null) {
            for (int i = 0; i < callbacks.length; i++) {
                ((Application.ActivityLifecycleCallbacks) callbacks[i]).onActivityPaused(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Object[] callbacks = getPluginCallbacks();
        if (callbacks != null) {
            for (int i = 0; i < callbacks.length; i++) {
                ((Application.ActivityLifecycleCallbacks) callbacks[i]).onActivityStopped(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Every callback receives the same outState bundle in array order, so later callbacks see
        // what earlier ones put into it.
        Object[] callbacks = getPluginCallbacks();
        if (callbacks != null) {
            for (int i = 0; i < callbacks.length; i++) {
                ((Application.ActivityLifecycleCallbacks) callbacks[i]).onActivitySaveInstanceState(activity, outState);
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Object[] callbacks = getPluginCallbacks();
        if (callbacks != null) {
            for (int i = 0; i < callbacks.length; i++) {
                ((Application.ActivityLifecycleCallbacks) callbacks[i]).onActivityDestroyed(activity);
            }
        }
    }
}
