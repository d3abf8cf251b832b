/*
 * Holds the host and plugin contexts as process-wide static state and wires the plugin into the
 * host. init must run first: it stores both contexts, installs the layout inflater, adds the
 * WebView assets, registers the lifecycle, theme, navigation-bar and configuration callbacks, sets
 * the launcher policies, and initialises image loading, metadata and screen metrics. Every getter
 * returns null until then. The remaining helpers read those contexts to find the plugin
 * Application, the top activity or the plugin resources, and to start activities.
 */
package im.yixin.gamesdk.plugin;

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

import im.yixin.common.image.ImageLoader2;
import im.yixin.common.log.Logger;
import im.yixin.common.reflect.ReflectHelper;
import im.yixin.common.util.ScreenUtil;
import im.yixin.gamesdk.YXActivityLauncher;
import im.yixin.gamesdk.authorization.activity.yx.YXEntryActivity;
import im.yixin.gamesdk.meta.MetaInfo;
import org.apache.commons.lang3.reflect.MethodUtils;
import org.joor.Reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 宿主环境
 */
@SuppressLint({"WrongConstant", "StaticFieldLeak"})
public class PluginHost {

    private static Context hostContext;
    private static Context pluginContext;

    public static Context getPluginContext() {
        return pluginContext;
    }

    public static Context getHostContext() {
        return hostContext;
    }

    // Looks up the given context's own package and returns its label; an unknown package yields an
    // empty string.
    public static String getAppLabel(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
            return (String) pm.getApplicationLabel(ai);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }

    public static String getHostAppName() {
        return getAppLabel(hostContext);
    }

    // Null callbacks are ignored; the plugin context must already be set by init, because it is
    // dereferenced before the fallback is tried.
    public static void registerLifecycleCallbacks(Application.ActivityLifecycleCallbacks callbacks) {
        if (callbacks == null)
            return;
        // The plugin Application is looked up through this service name on the plugin context; a
        // plain app (no plugin shell) has none, and its own Application takes the callbacks.
        Application app = (Application) getPluginContext().getSystemService("GetPluginApplication");
        if (app == null)
            app = (Application) getHostContext().getApplicationContext();
        app.registerActivityLifecycleCallbacks(callbacks);
    }

    // Resolves the Application exactly as registerLifecycleCallbacks does, so the same callbacks
    // object is removed from the Application it was added to.
    public static void unregisterLifecycleCallbacks(Application.ActivityLifecycleCallbacks callbacks) {
        if (callbacks == null)
            return;
        Application app = (Application) getPluginContext().getSystemService("GetPluginApplication");
        if (app == null)
            app = (Application) getHostContext().getApplicationContext();
        app.unregisterActivityLifecycleCallbacks(callbacks);
    }

    // The contexts must be stored before any step below, because every register() and helper reads
    // them through the static getters; screen metrics are computed here once and again on each
    // configuration change.
    public static void init(Context hostContext, Context pluginContext) {
        PluginHost.hostContext = hostContext;
        PluginHost.pluginContext = pluginContext;
        installLayoutInflaterFactory();
        addWebViewAssets();
        LifecycleDispatcher.register();
        PluginThemeCallbacks.register();
        NavigationBarCompat.register();
        ConfigurationDispatcher.register();
        initPlugins();
        ImageLoader2.init();
        MetaInfo.init(hostContext);
        ScreenUtil.initScreenMetrics(hostContext);
    }

    /**
     * 检查Activity是否还“活着”
     */
    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    // Classifies by class-name prefix only, so a null activity throws; the list covers the SDK's
    // own web and game packages plus the bundled pay SDK packages.
    public static boolean isSdkActivity(Activity activity) {
        String name = activity.getClass().getName();
        return name.startsWith("im.yixin.common.web")
                || name.startsWith("im.yixin.gamesdk.")
                || name.startsWith("com.alipay.sdk.")
                || name.startsWith("im.yixin.paysdk.")
                || name.startsWith("com.switfpass.pay.activity")
                || name.startsWith("com.netease.epay.sdk.");
    }

    /**
     * 非Activity的Context启动时添加NEW_TASK标志，Activity则关闭切换动画
     */
    public static void startActivity(Context context, Intent intent) {
        // A non-Activity context cannot launch into an existing task, so FLAG_ACTIVITY_NEW_TASK is
        // added to the caller's own intent object.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (context instanceof Activity) {
            // 不要启动动画
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    public static Resources getPluginResources() {
        return getPluginContext().getResources();
    }

    /**
     * 通过ActivityThread获取未暂停的Activity，找不到时返回null
     */
    public static Activity getTopActivity() {
        // Walks ActivityThread's mActivities map and returns the first record whose paused field
        // is false; if several are unpaused, the map's iteration order decides which one is
        // returned. Any reflection failure is logged and null is returned.
        try {
            Object activityThread = ActivityThread.currentActivityThread();
            Reflect reflect = Reflect.on(activityThread);
            Map<?, ?> activities = (Map<?, ?>) reflect.get("mActivities");
            for (Object obj : activities.values()) {
                reflect = Reflect.on(obj);
                boolean paused = reflect.get("paused");
                if (!paused) {
                    return (Activity) reflect.get("activity");
                }
            }
        } catch (Throwable e) {
            Logger.error(PluginHost.class, "getTopActivity error", e);
        }
        return null;
    }

    /**
     * 插件的LayoutInflater由宿主的LayoutInflater克隆而来，并替换插件Context中的LayoutInflater；
     * 创建View时清除构造器缓存中来自其他ClassLoader的条目
     */
    @SuppressWarnings("unchecked")
    private static void installLayoutInflaterFactory() {
        // The clone keeps the host inflater's setup but is bound to the plugin context, so views
        // it inflates resolve plugin resources.
        final LayoutInflater inflater = LayoutInflater.from(hostContext).cloneInContext(pluginContext);
        inflater.setFactory2(new LayoutInflater.Factory2() {

            // Holds LayoutInflater's static sConstructorMap, read once when the factory is
            // created; when the read gives null, the cleanup is skipped.
            final HashMap<String, Constructor<? extends View>> constructorMap;

            {
                constructorMap = (HashMap<String, Constructor<? extends View>>) ReflectHelper.on(inflater).getField("sConstructorMap");
            }

            // Returning null always leaves creation to the inflater's normal path; the factory
            // only prunes the cache first, so a removed constructor is looked up again.
            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                removeStaleConstructor(name);
                return null;
            }

            @Override
            public View onCreateView(View parent, String name,
                                     Context context, AttributeSet attrs) {
                removeStaleConstructor(name);
                return null;
            }

            // An entry is kept when the class loader taken from the cached entry is the one that
            // loaded PluginHost; any other cached constructor under this tag name is removed so
            // the inflater resolves the class anew.
            private void removeStaleConstructor(String name) {
                if (constructorMap != null) {
                    Constructor<? extends View> ctor = constructorMap.get(name);
                    if (ctor != null) {
                        ClassLoader loader = ctor.getClass().getClassLoader();
                        if (loader == PluginHost.class.getClassLoader()) {
                            return;
                        }
                        // stale, remove it
                        constructorMap.remove(name);
                    }
                }
            }
        });

        // 替换插件Context父类中的LayoutInflater字段
        Class<?> cls = pluginContext.getClass().getSuperclass();
        // Only fields declared directly on the immediate superclass are checked, and only the
        // first field whose type can hold a LayoutInflater is replaced (none a tool added, such as
        // an instrumented Application's).
        Field[] fields = cls.getDeclaredFields();
        // Only the first matching field is replaced; if setting it throws, the method returns and
        // the plugin context keeps its original inflater.
        if (fields != null && fields.length > 0) {
            for (Field mInflater : fields) {
                if (!mInflater.isSynthetic() && mInflater.getType().isAssignableFrom(LayoutInflater.class)) {
                    try {
                        mInflater.setAccessible(true);
                        mInflater.set(pluginContext, inflater);
                    } catch (Exception e) {
                        return;
                    }
                    break;
                }
            }
        }
    }

    /**
     * API 24及以上，将WebView apk的资源路径加入插件的AssetManager
     */
    private static void addWebViewAssets() {
        // From API 24 the WebView code ships in its own package, so its publicSourceDir is added
        // to the plugin AssetManager. The first package name is tried, then the second, and if
        // neither is installed nothing is added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            PackageManager pm = getHostContext().getPackageManager();
            AssetManager am = getPluginContext().getAssets();

            ApplicationInfo ai = null;
            try {
                ai = pm.getApplicationInfo("com.google.android.webview", 0);
            } catch (PackageManager.NameNotFoundException e) {
                try {
                    ai = pm.getApplicationInfo("com.android.webview", 0);
                } catch (PackageManager.NameNotFoundException e1) {
                }
            }
            if (ai == null) {
                return;
            }

            try {
                Reflect.on(am).call("addAssetPath", ai.publicSourceDir);
            } catch (Throwable e) {
                Logger.error(PluginHost.class, "add WebView resources error", e);
            }
        }
    }

    // Both policies are set through MethodUtils reflection on YXActivityLauncher; a failure is
    // only printed and does not stop init.
    private static void initPlugins() {
        // 设置插件上下文策略
        setContextPolicy();

        // 设置 YXEntryActivity 的处理策略
        setActivityHandlePolicy();
    }

    private static void setActivityHandlePolicy() {
        Map<String, String> activityHandles = new HashMap<>();
        // The key is the host package plus .yxapi.YXEntryActivity, so host package a.b gives the
        // key a.b.yxapi.YXEntryActivity, mapped to this SDK's YXEntryActivity class name.
        activityHandles.put(getHostContext().getPackageName() + ".yxapi.YXEntryActivity", YXEntryActivity.class.getName());
        try {
            MethodUtils.invokeStaticMethod(YXActivityLauncher.class, "setCorePluginActivityHandlePolicy", new Object[]{activityHandles});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setContextPolicy() {
        try {
            // The context policy receives the two prefixes picasso and epay as a list.
            List<String> prefixes = new ArrayList<>();
            prefixes.add("picasso");
            prefixes.add("epay");
            MethodUtils.invokeStaticMethod(YXActivityLauncher.class, "setCorePluginContextPolicy", new Object[]{prefixes});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
