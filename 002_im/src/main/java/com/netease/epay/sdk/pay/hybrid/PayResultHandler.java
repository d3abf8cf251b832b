/*
 * Forwards a payment result from a web page to the "pay" controller as a BaseEvent. Success
 * becomes "000000", and any other outcome becomes its code as a string plus the description. The
 * JS call is then confirmed with rep code 0.
 */
package com.netease.epay.sdk.pay.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.BaseMsg;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayController;

import org.json.JSONObject;

/**
 * Desc: 支付结果的处理
 */

public class PayResultHandler extends FinanceHandler{
    @Override
    protected BaseMsg buildMsgFromJson(JSONObject json) {
        return parseMsg(json);
    }

    @Override
    protected void handleRequest(WebView webView, Context context, BaseMsg msg, JsCallback callback) {
        // The cast relies on buildMsgFromJson returning the PayResultMsg made by parseMsg. An
        // override of parseMsg has to keep that type.
        handlePayResult(webView,context,(PayResultMsg) msg,callback);
    }


    protected PayResultMsg parseMsg(JSONObject json) {
        return new PayResultMsg(json);
    }


    protected void handlePayResult(WebView w, Context c, final PayResultMsg msg, JsCallback callback) {
        PayController payController = (PayController) ControllerRouter.getController("pay");
        SdkActivity sdkActivity = null;
        // The event carries the context only when it is an SdkActivity; otherwise its activity is
        // null.
        if (c instanceof SdkActivity) {
            sdkActivity = (SdkActivity) c;
        }
        // If no pay controller is registered, the result is not delivered to native code.
        if (payController != null) {
            if (msg.isSuccess()) {
                payController.deal(new BaseEvent("000000", null, sdkActivity));
            } else {
                payController.deal(new BaseEvent("" + msg.code, msg.desc, sdkActivity));
            }
        }
        // This confirmation runs in every case, whether or not a controller received the event.
        callback.confirm(createRep(0, null));
    }
}
