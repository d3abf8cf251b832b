/*
 * Builds and hands out the SDK's four monitors for lifecycle, auth, pay and init, kept in one map
 * under fixed string keys; the getters look them up by key and cast them. Construction happens in
 * a fixed order: the monitors are created first, then one dynamic proxy whose calls go to a
 * YXMonitorProxy handler, and that proxy is then handed to each monitor that implements
 * IProxyBinder. init and isReady delegate to the init monitor, which must also be a YXSDKApiImpl
 * for their casts to succeed.
 */
package im.yixin.gamesdk.base;

import android.app.Activity;

import im.yixin.gamesdk.base.intef.IAuthMonitor;
import im.yixin.gamesdk.base.intef.IInitMonitor;
import im.yixin.gamesdk.base.intef.ILifecycleMonitor;
import im.yixin.gamesdk.base.intef.IPayMonitor;
import im.yixin.gamesdk.base.intef.IProxyBinder;
import im.yixin.gamesdk.base.intef.YXSDKApi;
import im.yixin.gamesdk.impl.YXMonitorProxy;
import im.yixin.gamesdk.impl.YXSDKApiImpl;
import im.yixin.gamesdk.impl.monitor.AuthMonitorImpl;
import im.yixin.gamesdk.impl.monitor.InitMonitorImpl;
import im.yixin.gamesdk.impl.monitor.LifecycleMonitorImpl;
import im.yixin.gamesdk.impl.monitor.PayMonitorImpl;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Yixin游戏SDK主类
 * <p>
 * 主要包含以下几个API功能：
 * <p>
 * 1、init：程序入口
 * 2、getLifecycleMonitor：生命周期监听，即业务方需要监听游戏主Activity的生命周期，然后业务接入方需要在这些回调函数中完成一些回调动作
 * 3、getAuthMonitor：用户账号认证的监听
 * 4、getPayMonitor：支付的监听
 * 5、getInitMonitor：初始化及游戏退出的监听
 */
public class YXSDK implements YXSDKApi {

    /**
     * Volatile so the double-checked locking in get never publishes a half-built instance.
     */
    private static volatile YXSDK sInstance;

    private static final String MONITOR_NAME_LIFECYCLE = "lifecycle";

    private static final String MONITOR_NAME_AUTH = "auth";

    private static final String MONITOR_NAME_INIT = "init";

    private static final String MONITOR_NAME_PAY = "pay";

    private volatile boolean isReady = false;

    private YXSDKApi apiProxy;

    /**
     * Filled once in the constructor and never replaced, so each getter returns one of the four
     * monitors put there.
     */
    private HashMap<String, Object> monitors = new HashMap<>();

    /**
     * 懒汉单例
     *
     * @return YXSDK单例
     */
    public static YXSDK get() {
        if (sInstance == null) {
            synchronized (YXSDK.class) {
                if (sInstance == null) {
                    sInstance = new YXSDK();
                }
            }
        }
        return sInstance;
    }

    private YXSDK() {
        // Order matters: bindMonitors iterates this map and passes apiProxy, so both must exist
        // before it runs.
        initMonitors();
        apiProxy = buildProxyInstance();
        bindMonitors();
    }

    /**
     * 创建各个监听器
     */
    private void initMonitors() {
        monitors.put(MONITOR_NAME_LIFECYCLE, new LifecycleMonitorImpl());
        monitors.put(MONITOR_NAME_AUTH, new AuthMonitorImpl());
        monitors.put(MONITOR_NAME_PAY, new PayMonitorImpl());
        monitors.put(MONITOR_NAME_INIT, new InitMonitorImpl());
    }

    /**
     * 初始化sdk
     *
     * @param activity 游戏入口Activity
     */
    public YXSDKApi init(Activity activity) {
        ((YXSDKApiImpl) getInitMonitor()).init(activity);
        // Returns this singleton rather than apiProxy.
        return this;
    }

    /**
     * 绑定监听器的代理
     */
    private void bindMonitors() {
        // HashMap iteration order is unspecified, so no monitor may rely on being bound before
        // another.
        for (Map.Entry<String, Object> entry : monitors.entrySet()) {
            Object monitor = entry.getValue();
            if (monitor instanceof IProxyBinder) {
                ((IProxyBinder) monitor).bindProxy(apiProxy);
            }
        }
    }

    /**
     * 创建监听器的动态代理
     */
    private YXSDKApi buildProxyInstance() {
        // Proxy.newProxyInstance accepts only interfaces, so YXSDKApiImpl is an interface here;
        // every method called on the proxy is routed to the YXMonitorProxy handler.
        YXSDKApi proxy = (YXSDKApi) Proxy.newProxyInstance(
                this.getClass().getClassLoader(),
                new Class[]{YXSDKApi.class, YXSDKApiImpl.class},
                new YXMonitorProxy());
        return proxy;
    }

    @Deprecated
    public boolean isReady() {
        return ((YXSDKApiImpl) getInitMonitor()).isReady();
    }

    @Override
    public ILifecycleMonitor getLifecycleMonitor() {
        return (ILifecycleMonitor) monitors.get(MONITOR_NAME_LIFECYCLE);
    }

    @Override
    public IPayMonitor getPayMonitor() {
        return (IPayMonitor) monitors.get(MONITOR_NAME_PAY);
    }

    @Override
    public IAuthMonitor getAuthMonitor() {
        return (IAuthMonitor) monitors.get(MONITOR_NAME_AUTH);
    }

    @Override
    public IInitMonitor getInitMonitor() {
        return (IInitMonitor) monitors.get(MONITOR_NAME_INIT);
    }

}
