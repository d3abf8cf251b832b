package im.yixin.gamesdk.impl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * 监听器动态代理的处理器：所有调用都转发给同一个渠道代理实现
 */
public class YXMonitorProxy implements InvocationHandler {

    private Object impl;

    /**
     * The channel proxy is loaded by class name once, so every call reaches the same instance and
     * its monitors' callbacks are set only once.
     */
    public YXMonitorProxy() {
        try {
            Class cls = Class.forName("im.yixin.gamesdk.base.proxy.YXProxyImpl");
            impl = cls.getConstructor().newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object invoke(Object o, Method method, Object[] objects) throws Throwable {
        if (impl != null)
            return method.invoke(impl, objects);
        return null;
    }
}
