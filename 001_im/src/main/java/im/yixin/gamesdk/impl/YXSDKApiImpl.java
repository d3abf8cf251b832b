/*
 * Adds init, which takes the starting Activity, and an isReady check beside the YXSDKApi monitors.
 */
package im.yixin.gamesdk.impl;

import android.app.Activity;

/**
 * 初始化入口及初始化状态，与{@link im.yixin.gamesdk.base.intef.YXSDKApi}一同交给动态代理
 */
public interface YXSDKApiImpl {

    void init(Activity activity);

    boolean isReady();
}
