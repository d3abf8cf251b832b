/*
 * Controller of the add-card flow, registered under "card". The constructor reads the flow options
 * from params and start opens AddCardActivity. The pages end the flow through handleEvent, which
 * finishes the current page and reports the result, with the new card's quickPayId, to the
 * caller's callback or through exit.
 */
package com.netease.epay.sdk.card;

import android.content.Context;
import android.support.annotation.Keep;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.card.ui.AddCardActivity;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * The add-card flow ("card"): opens AddCardActivity; the pages end it with handleEvent, a success
 * carrying the new card's quickPayId.
 */
public class AddOrVerifyCardController extends BaseController {
    public String confirmButtonText;
    public int type;
    /**
     * Set by the SMS page on a successful sign, before handleEvent reads it.
     */
    public String quickPayId;
    private final boolean isForgetPwd;

    @Keep
    public AddOrVerifyCardController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
        isForgetPwd = params.optBoolean("isForgetPwd");
        // type defaults to 2 and confirmButtonText to null when they are absent from params.
        type = params.optInt("type", 2);
        confirmButtonText = params.optString("confirmButtonText", null);
    }

    public static AddOrVerifyCardController getInstance() {
        return (AddOrVerifyCardController) ControllerRouter.getController("card");
    }

    public boolean isForgetPwd() {
        return isForgetPwd;
    }

    /** The parameters of the flow's requests. */
    public JSONObject build() {
        // A new builder is made on each call, so each request can add its own keys.
        return new JsonBuilder().addBizType().build();
    }

    @Keep
    @Override
    public void start(Context context) {
        AddCardActivity.start(context);
    }

    public void handleEvent(BaseEvent event) {
        super.deal(event);
        if (event.activity != null && !event.activity.isFinishing()) {
            // The current page is finished here, before the result is reported.
            event.activity.finish();
        }
        if (callback != null) {
            JSONObject extra = new JSONObject();
            // A null quickPayId leaves extra empty, because org.json removes a key put with null.
            LogicUtil.jsonPut(extra, "quickPayId", quickPayId);
            callback.sendResult(new ControllerResult(event.code, event.msg, extra, event.activity));
        } else {
            // With no callback, the result goes through exit instead.
            exit(event);
        }
    }
}
