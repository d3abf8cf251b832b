/*
 * Serves as the InvocationHandler behind a proxy of the game API. Each call is looked up by name
 * and parameter types among GameApiImpl's declared methods and run on the instance built in the
 * constructor. If the lookup or the call throws, the error is logged and the same method is
 * invoked on the object passed in as apiInPlugin instead.
 */
package im.yixin.gamesdk.api;

import android.content.Context;

import im.yixin.common.log.Logger;
import im.yixin.gamesdk.plugin.PluginClassLoaderHook;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class YXGameApiDelegate implements InvocationHandler {
    private Object api;
    private GameApiImpl real;

    public YXGameApiDelegate(Object apiInPlugin, Context applicationContext, Context pluginContext) {
        this.api = apiInPlugin;

        //hook ClassLoader before init GameApiImpl
        PluginClassLoaderHook.hookClassLoader();
        real = new GameApiImpl(applicationContext, pluginContext);
    }

    private Method getMethod(Method method) throws NoSuchMethodException {
        String methodName = method.getName();
        Logger.debug(YXGameApiDelegate.class,"get method :" + methodName);
        // getDeclaredMethod sees only methods declared in GameApiImpl itself, so inherited ones go
        // to the fallback.
        return real.getClass().getDeclaredMethod(method.getName(), method.getParameterTypes());
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Method myMethod = null;
        try {
            myMethod = getMethod(method);
            return myMethod.invoke(real, args);
        } catch (Throwable throwable) {
            String methodName = method.toGenericString();
            Logger.error(YXGameApiDelegate.class,"core call method failed " + methodName, throwable);
            // An exception thrown inside GameApiImpl also lands here, so such a call then runs a
            // second time on the fallback object.
            return method.invoke(api,args);
        }
    }
}
