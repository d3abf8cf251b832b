/*
 * Rewires the class loader that loaded this SDK so a DelegatingClassLoader sits between it and its
 * old parent. hookClassLoader swaps the private parent field by reflection. From then on, lookups
 * that reach the parent first try the SDK loader's own findClass, and only then the original
 * parent chain.
 */
package im.yixin.gamesdk.plugin;

import im.yixin.common.log.Logger;
import im.yixin.gamesdk.api.YXGameConfig;
import org.joor.Reflect;

/**
 * 将插件ClassLoader的parent替换为{@link DelegatingClassLoader}：查找类时先调用插件ClassLoader的findClass，
 * 找不到时再交给原来的parent
 */
public class PluginClassLoaderHook {

    public static void hookClassLoader() {
        // With a configured version code of 24 or more the loader is left unchanged; a reflection
        // failure is only logged.
        if (YXGameConfig.getVersionCode() >= 24) {
            return;
        }
        try {
            ClassLoader loader = PluginClassLoaderHook.class.getClassLoader();
            Reflect reflect = Reflect.on(loader);
            ClassLoader parent = reflect.get("parent");
            ClassLoader proxy = new DelegatingClassLoader(parent, loader);
            reflect.set("parent", proxy);
        } catch (Throwable e) {
            Logger.error(PluginClassLoaderHook.class, "replace plugin classloader parent error", e);
        }
    }

    static class DelegatingClassLoader extends ClassLoader {

        private ClassLoader hostLoader;

        public DelegatingClassLoader(ClassLoader parent, ClassLoader mine) {
            super(parent);
            this.hostLoader = mine;
        }

        /**
         * If the SDK loader's findClass throws or returns null, findClass falls back to the old
         * parent's loadClass, while loadClass falls back to this loader's standard parent-first
         * path.
         */
        @Override
        protected Class<?> findClass(String className) throws ClassNotFoundException {
            Class<?> cls = null;
            try {
                Reflect reflect = Reflect.on(hostLoader);
                reflect = reflect.call("findClass", className);
                cls = reflect.get();
            } catch (Throwable e) {
            }
            return cls != null ? cls : getParent().loadClass(className);
        }

        @Override
        protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
            Class<?> cls = null;
            try {
                Reflect reflect = Reflect.on(hostLoader);
                reflect = reflect.call("findClass", className);
                cls = reflect.get();
            } catch (Throwable e) {
            }
            return cls != null ? cls : super.loadClass(className, resolve);
        }
    }

}
