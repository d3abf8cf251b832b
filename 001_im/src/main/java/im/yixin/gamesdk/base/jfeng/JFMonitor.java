/*
 * Holds the JFApiProxy that subclasses use to reach YxSdk; null until registerApiProxy.
 */
package im.yixin.gamesdk.base.jfeng;

import im.yixin.gamesdk.base.intef.JFApiProxy;

/**
 * 继峰渠道的子监听器，借助此类获得渠道Api的代理
 */
public class JFMonitor {

    protected JFApiProxy proxy;

    public void registerApiProxy(JFApiProxy proxy) {
        this.proxy = proxy;
    }

}
