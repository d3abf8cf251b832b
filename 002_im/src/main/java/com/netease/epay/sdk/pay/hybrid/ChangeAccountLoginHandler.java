/*
 * Handles a web page's login-check request on the account-switch screen. It parses the JSON into a
 * LoginInfoMsg, checks that it is present, and sends the account id, password and auth code to
 * validate_pay_account_login_info.htm. On success, control passes to
 * ChangeAccountPayActivity.onLoginValidated. On failure, the JS side is answered with rep code 7,
 * and code 024081 is also pushed straight to the pay controller.
 */
package com.netease.epay.sdk.pay.hybrid;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.BaseMsg;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.ui.ChangeAccountPayActivity;

import org.json.JSONObject;

/**
 * Desc: 切换账号登录页验证登录信息，下一步操作
 */

public class ChangeAccountLoginHandler extends FinanceHandler{
    @Override
    protected BaseMsg buildMsgFromJson(JSONObject json) {
        return parseMsg(json);
    }

    /**
     * The cast relies on buildMsgFromJson having produced a LoginInfoMsg through parseMsg. A
     * subclass that overrides parseMsg must keep returning that type.
     */
    @Override
    protected void handleRequest(WebView w, Context c, BaseMsg msg, JsCallback callback) {
        validateLogin(w, c, (LoginInfoMsg) msg, callback);
    }


    protected LoginInfoMsg parseMsg(JSONObject json) {
        return new LoginInfoMsg(json);
    }

    /**
     * A missing or empty message answers rep code 3 at once, with no request.
     */
    protected void validateLogin(WebView w, Context c, LoginInfoMsg msg, final JsCallback callback) {
        if (msg == null || msg.isEmpty()) {
            callback.confirm(FinanceRep.createRep(3, command));
        } else {
            // HttpClient needs a FragmentActivity. Any other context gets rep code 7 without a
            // request.
            if(c instanceof FragmentActivity) {
                JSONObject json = new JsonBuilder().build();
                LogicUtil.jsonPut(json, "loginAccountId", msg.loginAccountId);
                LogicUtil.jsonPut(json, "loginPwd", msg.loginPwd);
                LogicUtil.jsonPut(json, "authcode", msg.authcode);
                HttpClient.startRequest("validate_pay_account_login_info.htm", json, false, (FragmentActivity) c, new NetCallback<Object>() {
                    @Override
                    public void onUnhandledFail(FragmentActivity activity, NewBaseResponse baseResponse) {
                        // The JS side always gets rep code 7 first. After that, only 024081 is
                        // routed to the pay controller as a BaseEvent, and every other code goes
                        // to the default failure handling.
                        callback.confirm(FinanceRep.createRep(7, command));
                        // 需要立刻失败回调原生
                        if (TextUtils.equals(baseResponse.retcode, "024081")) {
                            // If no pay controller is registered, 024081 is not reported anywhere
                            // beyond the JS reply.
                            PayController payController = (PayController) ControllerRouter.getController("pay");
                            BaseEvent baseEvent = new BaseEvent(baseResponse.retcode, baseResponse.retdesc);
                            if (payController != null) {
                                payController.deal(baseEvent);
                            }
                        } else {
                            super.onUnhandledFail(activity, baseResponse);
                        }

                    }

                    @Override
                    public void success(FragmentActivity activity, Object result) {
                        // The cast assumes the request was started from ChangeAccountPayActivity.
                        // On success the JS callback is not answered here; the activity continues
                        // the flow.
                        ChangeAccountPayActivity changeAccountPayActivity = (ChangeAccountPayActivity) activity;
                        changeAccountPayActivity.onLoginValidated();
                    }
                });
            } else {
                callback.confirm(FinanceRep.createRep(7, command));
            }
        }
    }
}
