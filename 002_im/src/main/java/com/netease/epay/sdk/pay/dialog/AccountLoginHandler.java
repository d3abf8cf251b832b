/*
 * Handles a web page's request to check a pay-account login and reports back through a JsCallback.
 * buildMsgFromJson and handleRequest override FinanceHandler hooks: the first builds an
 * AccountLoginMsg, and the second casts to it and forwards to validateAccountLogin. That method
 * posts the account id, password and auth code to the server. On success it asks
 * ChangeAccountPayActivity to reload the order details. On failure it confirms code 7 to the page
 * and either routes the error to the pay controller or uses the default failure handling.
 */
package com.netease.epay.sdk.pay.dialog;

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

public class AccountLoginHandler extends FinanceHandler {

    /**
     * Protected so a subclass can supply its own parsing; buildMsgFromJson goes through it.
     */
    protected AccountLoginMsg parseAccountMsg(JSONObject data) {
        return new AccountLoginMsg(data);
    }


    //校验输入的账户和密码的正确性
    protected void validateAccountLogin(WebView webView, Context context, AccountLoginMsg msg, final JsCallback callback) {
        // A missing or invalid message is answered at once with code 3, and no request is made.
        if (msg == null || msg.isInvalid()) {
            callback.confirm(FinanceRep.createRep(3, command));
            return;
        }

        // The request needs a FragmentActivity host; any other context gets code 7 without a
        // network call.
        if (context instanceof FragmentActivity) {
            JSONObject params = new JsonBuilder().build();
            LogicUtil.jsonPut(params, "loginAccountId", msg.loginAccountId);
            LogicUtil.jsonPut(params, "loginPwd", msg.loginPwd);
            LogicUtil.jsonPut(params, "authcode", msg.authcode);
            HttpClient.startRequest("validate_pay_account_login_info.htm", params, false, (FragmentActivity) context, new NetCallback<Object>() {
                @Override
                public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                    // For every unhandled failure, the page is told before any further handling.
                    callback.confirm(FinanceRep.createRep(7, AccountLoginHandler.this.command));
                    // For the code checked here, the error becomes a BaseEvent for the pay
                    // controller and the default failure handling is skipped. Without a
                    // controller, the event is dropped.
                    if (TextUtils.equals(response.retcode, "")) {
                        PayController controller = (PayController) ControllerRouter.getController("pay");
                        BaseEvent baseEvent = new BaseEvent(response.retcode, response.retdesc);
                        if (controller != null) {
                            controller.deal(baseEvent);
                        }
                        return;
                    }
                    super.onUnhandledFail(activity, response);
                }

                // No confirm is sent to the page on success; the order detail is reloaded instead.
                @Override
                public void success(FragmentActivity activity, Object o) {
                    ((ChangeAccountPayActivity) activity).reloadOrderDetail();
                }
            });
        } else {
            callback.confirm(FinanceRep.createRep(7, command));
        }
    }

    @Override
    protected BaseMsg buildMsgFromJson(JSONObject data) {
        return parseAccountMsg(data);
    }

    @Override
    protected void handleRequest(WebView webView, Context context, BaseMsg msg, JsCallback callback) {
        // The cast assumes buildMsgFromJson produced an AccountLoginMsg.
        validateAccountLogin(webView, context, (AccountLoginMsg) msg, callback);
    }
}
