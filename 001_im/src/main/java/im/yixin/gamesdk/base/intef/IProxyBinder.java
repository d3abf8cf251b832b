/*
 * Lets an implementer be handed a YXSDKApi instance through its single method, bindProxy.
 */
package im.yixin.gamesdk.base.intef;

/**
 * 需要绑定渠道代理的监听器实现此接口
 */
public interface IProxyBinder {

    void bindProxy(YXSDKApi proxy);
}
