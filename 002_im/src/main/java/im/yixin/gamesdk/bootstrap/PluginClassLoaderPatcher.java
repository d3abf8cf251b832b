/*
 * Inserts a DelegatingClassLoader between the plugin class loader and its original parent, only
 * when YXGameConfig.getVersionCode() is below 24. The parent field is replaced through reflection.
 * After that, any lookup the plugin loader sends upward first tries the plugin loader's own
 * findClass and then falls back to the old parent. A failure is logged and leaves the loader chain
 * as it was.
 */
package im.yixin.gamesdk.bootstrap;

import im.yixin.common.log.Logger;
import im.yixin.gamesdk.api.YXGameConfig;
import im.yixin.util.reflect.Reflect;

public class PluginClassLoaderPatcher {

    //用委托给插件classloader的classloader替换插件classloader的parent
    public static void patchClassLoaderParent() {
        if (YXGameConfig.getVersionCode() < 24) {
            try {
                // The loader that defined this class is treated as the plugin loader.
                ClassLoader pluginClassloader = PluginClassLoaderPatcher.class.getClassLoader();

                // Reads ClassLoader's private parent field, which the delegator takes over as its
                // own parent.
                ClassLoader oldParent = (ClassLoader) Reflect.on(pluginClassloader).get("parent");
                DelegatingClassLoader delegatingClassloader = new DelegatingClassLoader(oldParent, pluginClassloader);

                // The plugin loader now asks the delegator before the old parent.
                Reflect.on(pluginClassloader).set("parent", delegatingClassloader);
            } catch (Throwable e) {
                Logger.error(PluginClassLoaderPatcher.class, "replace plugin classloader parent error", e);
            }
        }
    }

    static class DelegatingClassLoader extends ClassLoader {
        //先通过反射调用该classloader的findClass，失败后再交给parent加载
        private ClassLoader hostLoader;

        public DelegatingClassLoader(ClassLoader parent, ClassLoader pluginLoader) {
            super(parent);
            // Holds the loader passed as pluginLoader.
            hostLoader = pluginLoader;

        }

        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            Class<?> result = null;
            try {
                // findClass is called rather than loadClass because the plugin loader's loadClass
                // would climb back to this delegator and recurse.
                result = (Class<?>) Reflect.on(hostLoader).call("findClass", name).get();
            } catch (Throwable e) {
                //do nothing
            }
            // A missing class, or any reflection failure, falls back to the original parent.
            return (result == null) ? getParent().loadClass(name) : result;
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            Class<?> result = null;
            try {
                result = (Class<?>) Reflect.on(hostLoader).call("findClass", name).get();
            } catch (Throwable e) {
                //do nothing
            }
            // On a miss, ClassLoader's default delegation starts at the original parent and then
            // calls this class's findClass.
            return (result == null) ? super.loadClass(name, resolve) : result;
        }
    }
}
