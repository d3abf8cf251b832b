/*
 * Relays an online-banking result posted from a web page to the "h5onlinebank" controller as a
 * BaseEvent. It then always confirms the JS call with rep code 0.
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
import com.netease.epay.sdk.pay.H5OnLineBankController;

import org.json.JSONObject;

/**
 * Desc: 网银支付结果的处理
 */

public class OnlineBankMsgHandler extends FinanceHandler{
    @Override
    protected BaseMsg buildMsgFromJson(JSONObject json) {
        return parseMsg(json);
    }

    @Override
    protected void handleRequest(WebView webView, Context context, BaseMsg msg, JsCallback callback) {
        // The cast relies on parseMsg returning a PayResultMsg.
        handleOnlineBank(webView,context,(PayResultMsg) msg,callback);
    }


    protected PayResultMsg parseMsg(JSONObject json) {
        return new PayResultMsg(json);
    }


    protected void handleOnlineBank(WebView w, Context c, final PayResultMsg msg, JsCallback callback) {
        H5OnLineBankController controller = (H5OnLineBankController) ControllerRouter.getController("h5onlinebank");
        SdkActivity sdkActivity = null;
        // A context that is not an SdkActivity leaves the event's activity null.
        if (c instanceof SdkActivity) {
            sdkActivity = (SdkActivity) c;
        }
        // With no controller registered, the result is dropped, but the JS call is still confirmed
        // below.
        if (controller != null) {
            if (msg.isSuccess()) {
                controller.deal(new BaseEvent("000000", null, sdkActivity));
            } else {
                // The numeric code becomes text by concatenation, so a code of 5 is sent as "5"
                // together with msg.desc. A success is sent as "000000" with no description.
                controller.deal(new BaseEvent("" + msg.code, msg.desc, sdkActivity));
            }
        }
        callback.confirm(createRep(0, null));
    }
}
