/*
 * Callback interface the game implements to receive SDK results: init, login, account switch and
 * logout, order creation, payment and exit. Each outcome has its own method, and failures arrive
 * as the bean or message types imported here.
 */
package im.yixin.sdk.interf;

import im.yixin.sdk.services.bean.CreatOrderInfo;
import im.yixin.sdk.services.bean.YxLoginErrorMsg;
import im.yixin.sdk.services.bean.YxLogincallBack;
import im.yixin.sdk.services.bean.YxPayFaildInfo;
import im.yixin.sdk.services.bean.YxPaySuccessInfo;

/**
 * SDK回调给游戏的事件。
 */
public interface YxSdkEventListener {

    void onGameSwitchAccount();

    void onLoginSuccess(YxLogincallBack loginBean);

    void onLoginFailed(YxLoginErrorMsg msg);

    void onInitSuccess(String msg);

    void onInitFaild(String msg);

    void onPaySuccessCallback(YxPaySuccessInfo payInfo);

    void onPayFaildCallback(YxPayFaildInfo errorInfo);

    void onExit(String msg);

    void onCancleExit(String msg);

    void onCreatedOrder(CreatOrderInfo orderInfo);

    void onSwitchAccountSuccess(YxLogincallBack loginBean);

    void onLogoutLogin();
}
