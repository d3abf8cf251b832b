/*
 * Holds the host and plugin contexts as static state and wires the plugin runtime into the host
 * process. init must run first, because every other static method and installer reads the contexts
 * it stores. It patches the plugin's LayoutInflater and WebView assets, installs the lifecycle
 * dispatcher and fixers, registers launcher policies, and then starts image loading, meta info and
 * screen metrics. The other helpers find an unpaused activity through ActivityThread, classify SDK
 * activities by package prefix, start plugin activities without animation and read the host's app
 * label.
 */
package im.yixin.gamesdk.bootstrap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import im.yixin.common.image.ImageLoader;
import im.yixin.common.log.Logger;
import im.yixin.common.reflect.ReflectUtil;
import im.yixin.common.util.ScreenUtil;
import im.yixin.gamesdk.YXActivityLauncher;
import im.yixin.gamesdk.authorization.activity.yx.YXEntryActivity;
import im.yixin.gamesdk.meta.MetaInfo;
import im.yixin.util.reflect.MethodUtils;
import im.yixin.util.reflect.Reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({"WrongConstant", "StaticFieldLeak"})
public class SdkInitializer {
    // Both contexts are null until init runs.
    private static Context hostContext;
    private static Context pluginContext;

    public static Context getHostContext() {
        return hostContext;
    }

    public static Context getPluginContext() {
        return pluginContext;
    }

    public static Resources getPluginResources() {
        // Requires init to have stored the plugin context; otherwise this throws
        // NullPointerException.
        return getPluginContext().getResources();
    }

    public static String getAppName() {
        // Returns an empty string when the host package cannot be found.
        return getApplicationLabel(hostContext);
    }

    public static void init(Context hostContext, Context pluginContext) {
        SdkInitializer.hostContext = hostContext;
        SdkInitializer.pluginContext = pluginContext;

        // Runs after both fields are assigned, because it reads both contexts.
        initLayoutInflater();

        patchWebViewAssets();

        // The dispatcher on the host application is what forwards events to the callbacks that the
        // next two installers put on the plugin application.
        PluginCallbackDispatcher.install();
        PluginActivityThemer.install();
        WindowFlagFixer.install();

        ConfigChangeListener.install();

        initPolicies();

        ImageLoader.init();

        MetaInfo.init(hostContext);

        ScreenUtil.initMetrics(hostContext);
    }

    // Does nothing when cb is null or the plugin context returns no Application for
    // "GetPluginApplication".
    public static void registerPluginLifecycleCallbacks(Application.ActivityLifecycleCallbacks cb) {
        if (cb != null) {
            Application pluginApp = null;
            pluginApp = (Application) getPluginContext().getSystemService("GetPluginApplication");
            if (pluginApp != null) {
                pluginApp.registerActivityLifecycleCallbacks(cb);
            }
        }
    }

    public static void unregisterPluginLifecycleCallbacks(Application.ActivityLifecycleCallbacks cb) {
        if (cb != null) {
            Application pluginApp = null;
            pluginApp = (Application) getPluginContext().getSystemService("GetPluginApplication");
            if (pluginApp != null) {
                pluginApp.unregisterActivityLifecycleCallbacks(cb);
            }
        }
    }

    // Walks ActivityThread's private mActivities records and returns the first whose paused flag
    // is false. With several unpaused records, the result depends on the map's iteration order.
    // Returns null when none qualify or when reflection fails, and a failure is logged.
    public static Activity getTopActivity() {
        try {
            ActivityThread activityThread = ActivityThread.currentActivityThread();
            Map mActivities = (Map) Reflect.on(activityThread).get("mActivities");
            for (Object activityRecord : mActivities.values()) {
                Reflect activityReflection = Reflect.on(activityRecord);
                if (!(Boolean) activityReflection.get("paused")) {
                    return (Activity) activityReflection.get("activity");
                }

            }

        } catch (Throwable e) {
            Logger.error(SdkInitializer.class, "getTopActivity error", e);
        }
        return null;
    }

    // Matches by class-name prefix. "im.yixin.common.web" has no trailing dot, so it also matches
    // "im.yixin.common.webview.X".
    public static boolean isSdkActivity(Activity activity){
        String className = activity.getClass().getName();
        if(className.startsWith("im.yixin.common.web") ||
                className.startsWith("im.yixin.gamesdk.")){
            return true;

        }else if(className.startsWith("com.alipay.sdk.")){
            return true;

        }else if(className.startsWith("im.yixin.paysdk.")){
            return true;

        }else if(className.startsWith("com.switfpass.pay.activity")){
            return true;

        }else if(className.startsWith("com.netease.epay.sdk.")){
            return true;

        }else{
            return false;
        }
    }

    // A null activity counts as not alive.
    public static boolean isActivityAlive(Activity context) {
        return context != null && !context.isFinishing();
    }

    public static void startPluginActivity(Context context, Intent pluginIntent) {
        // A context that is not an Activity has no task to join, so Android requires
        // FLAG_ACTIVITY_NEW_TASK there.
        if (!(context instanceof Activity)) {
            pluginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(pluginIntent);
        // overridePendingTransition(0, 0) right after startActivity suppresses the transition
        // animation.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    // On API 24 and above, adds the APK of the installed WebView provider to the plugin
    // AssetManager through the hidden addAssetPath. Google's package is tried first, then the AOSP
    // one.
    private static void patchWebViewAssets() {

        if (Build.VERSION.SDK_INT >= 24) {
            Context hostContext = getHostContext();
            PackageManager packageManager = hostContext.getPackageManager();

            AssetManager pluginAssets = getPluginContext().getAssets();
            ApplicationInfo webViewPackage = null;
            try {
                webViewPackage = packageManager.getApplicationInfo("com.google.android.webview", 0);
            } catch (PackageManager.NameNotFoundException e) {
                try {
                    webViewPackage = packageManager.getApplicationInfo("com.android.webview", 0);
                } catch (PackageManager.NameNotFoundException notFound) {
                    //not found
                }
            }
            // When neither package is installed, nothing is added.
            if (webViewPackage != null) {
                try {
                    Reflect.on(pluginAssets).call("addAssetPath", webViewPackage.publicSourceDir);
                } catch (Throwable e) {
                    Logger.error(SdkInitializer.class, "add WebView resources error", e);
                }
            }
        }
    }

    // Clones the host inflater into the plugin context and installs a Factory2 that only clears
    // cached view constructors. It then stores the clone in the plugin context's LayoutInflater
    // field.
    private static void initLayoutInflater() {
        final LayoutInflater inflater =
                LayoutInflater.from(hostContext).cloneInContext(pluginContext);
        inflater.setFactory2(new LayoutInflater.Factory2() {
            // sConstructorMap is LayoutInflater's static cache of view constructors keyed by class
            // name, read once when this factory is created.
            HashMap<String, Constructor<? extends View>> constructorMap = (HashMap) ReflectUtil.on(inflater).getField("sConstructorMap");

            // 从LayoutInflater的构造器缓存中移除非本classloader加载的构造器
            private void evictStaleConstructor(String name) {
                if (constructorMap != null) {
                    Constructor<? extends View> c = constructorMap.get(name);
                    // An entry is removed when the loader reported for c.getClass() differs from
                    // the one that loaded SdkInitializer. The next inflation of that name then
                    // looks its constructor up again.
                    if (c != null && c.getClass().getClassLoader() != SdkInitializer.class.getClassLoader()) {
                        constructorMap.remove(name);
                    }
                }
            }

            @Override
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                evictStaleConstructor(name);
                // Returning null lets the inflater fall back to its default view creation.
                return null;
            }

            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                evictStaleConstructor(name);
                return null;
            }
        });
        // Only fields declared directly on the plugin context's superclass are searched.
        Field[] fields = getPluginContext().getClass().getSuperclass().getDeclaredFields();
        if (fields != null && fields.length > 0) {
            for (Field f : fields) {
                // Matches a field whose type is LayoutInflater or any supertype of it; only the
                // first such field returned is written.
                if (f.getType().isAssignableFrom(LayoutInflater.class)) {
                    try {
                        f.setAccessible(true);
                        f.set(getPluginContext(), inflater);
                    } catch (Exception e) {
                        //do nothing
                    }
                    // Stops after the first match even when the write failed.
                    break;
                }
            }
        }
    }

    private static void initPolicies() {
        registerContextPolicy();
        registerEntryActivityPolicy();
    }

    // Maps the host's entry activity name to the SDK's YXEntryActivity; e.g. host package
    // "com.game" gives "com.game.yxapi.YXEntryActivity".
    private static void registerEntryActivityPolicy() {
        Map<String, String> entryActivitys = new HashMap<>();
        entryActivitys.put(getHostContext().getPackageName() + ".yxapi.YXEntryActivity", YXEntryActivity.class.getName());
        try {
            // The launcher method is looked up by name; a failure is printed and init continues.
            MethodUtils.invokeStaticMethod(YXActivityLauncher.class, "setCorePluginActivityHandlePolicy", entryActivitys);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void registerContextPolicy() {
        try {
            List<String> methods = new ArrayList<String>();
            methods.add("picasso");
            methods.add("epay");
            // Passes the names "picasso" and "epay" to the launcher's context policy, looked up by
            // name the same way.
            MethodUtils.invokeStaticMethod(YXActivityLauncher.class, "setCorePluginContextPolicy", methods);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Reads the label of the context's own package, or returns an empty string when the package is
    // not found.
    public static String getApplicationLabel(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            String label = (String) pm.getApplicationLabel(info);
            return label;

        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }

    }

}
