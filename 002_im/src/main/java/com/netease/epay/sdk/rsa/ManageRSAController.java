/*
 * Signs a caller's data or opens the RSA management screen, and reports the outcome through a
 * controller callback. When construction params carry sign data, start signs it with the account
 * id and sends the result at once. Otherwise start launches the management activity. deal passes
 * an event's code, message and activity to the callback, or exits when no callback is set.
 */
package com.netease.epay.sdk.rsa;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.rsa.ui.ManageRSAActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ManageRSAController extends BaseController {

    /**
     * Read once at construction; an empty value makes start open the screen instead of signing.
     */
    private String signData;

    @Keep
    public ManageRSAController(JSONObject baseParams,
                               ControllerCallback callback) {
        super(baseParams, callback);
        if (baseParams != null) {
            // optString returns an empty string rather than null when the key is absent.
            signData = baseParams.optString("pay_rca_sign_data");
        }
    }

    @Override
    public void deal(BaseEvent event) {
        if (null == callback) {
            exit(event);
        } else {
            callback.sendResult(new ControllerResult(event.code, event.msg, null, event.activity));
        }
    }

    @Override
    @Keep
    public void start(Context context) {
        //如果signdata不为空，进行签名并直接返回
        if (!TextUtils.isEmpty(signData)) {
            String sig = RSASigner.sign(context, signData, BaseData.accountId);
            JSONObject extra = new JSONObject();
            try {
                extra.put("pay_rca_sign_data", sig);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // An empty signature yields code -101 with no extra; otherwise 000000 carries the
            // signature under the same key as the input.
            if (TextUtils.isEmpty(sig)) {
                callback.sendResult(new ControllerResult("-101", null, null, null));
            } else {
                callback.sendResult(new ControllerResult("000000", null, extra, null));
            }
        } else {
            // With a null context nothing is started and no result is sent.
            if (context != null) {
                Intent intent = new Intent(context, ManageRSAActivity.class);
                context.startActivity(intent);
            }
        }
    }
}
