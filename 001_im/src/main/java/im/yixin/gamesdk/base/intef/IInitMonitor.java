/*
 * Registers the callbacks that report the init result and the exit result, and starts an exit from
 * a given Activity; each callback has one success method and one failure method that carries code
 * and message strings.
 */
package im.yixin.gamesdk.base.intef;

import android.app.Activity;

/**
 * 初始化及游戏退出的监听
 */
public interface IInitMonitor {

    void setInitCallback(InitCallback callback);

    void setSDKExitCallback(SDKExitCallback callback);

    /**
     * 退出游戏，结果通过{@link SDKExitCallback}返回
     */
    void exit(Activity activity);

    interface InitCallback {
        void onInitSuccess();

        void onInitFailure(String code, String message);
    }

    interface SDKExitCallback {
        void onExitSuccess();

        void onExitFailure(String code, String message);
    }
}
