/*
 * Dynamic-proxy handler that forwards each proxied call to a signing implementation loaded
 * reflectively by class name.
 */
package im.yixin.gamesdk.adapter;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class SignAdapter implements InvocationHandler {

    private Object impl;

    public SignAdapter() {
        try {
            Class cls = Class.forName("im.yixin.gamesdk.base.proxy.YXSignAdapter");
            impl = cls.getConstructor().newInstance();
        } catch (Exception e) {
            // If loading fails, impl stays null and each proxied call returns null.
            e.printStackTrace();
        }
    }

    public String sign() {
        return null;
    }

    @Override
    public Object invoke(Object o, Method method, Object[] objects) throws Throwable {
        if (impl != null)
            return method.invoke(impl, objects);
        return null;
    }
}
