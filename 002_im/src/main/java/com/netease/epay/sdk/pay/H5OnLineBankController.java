/*
 * Runs an online-bank payment in a web page. The constructor reads the bank URL, bank id and
 * wallet object from the order parameters, and start opens the page activity with that URL. When
 * an event arrives, deal passes it to the callback, or resets pay state and exits if there is no
 * callback. It then closes the event's activity.
 */
package com.netease.epay.sdk.pay;

import android.content.Context;
import android.support.annotation.Keep;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.model.MerChantEwalletObj;
import com.netease.epay.sdk.pay.ui.H5OnLineBankPayActivity;

import org.json.JSONObject;

public class H5OnLineBankController extends BaseController {
    //h5网银地址
    public String bankUrl;

    public String bankId;

    public MerChantEwalletObj merChantEwalletObj;


    @Keep
    public H5OnLineBankController(JSONObject orderParams, ControllerCallback callback) {
        super(orderParams, callback);
        this.bankUrl = orderParams.optString("h5BankUrl");
        this.bankId = orderParams.optString("bankId");
        // A missing key gives null here, while a value of another type makes the cast throw
        // ClassCastException.
        this.merChantEwalletObj = (MerChantEwalletObj) orderParams.opt("merChantEwalletObj");
    }

    private void openBankPage(Context context, String bankUrl) {
        H5OnLineBankPayActivity.start(context, bankUrl);
    }

    @Override
    public void deal(BaseEvent event) {
        super.deal(event);
        if (callback != null) {
            callback.sendResult(new ControllerResult(event));
        } else {
            // With no callback to take the result, the shared pay state is reset before this
            // controller exits.
            PayState.reset();
            exit(event);
        }
        // Skips the finish call when the activity is already finishing.
        if (event.activity != null && !event.activity.isFinishing()) {
            event.activity.finish();
        }
    }

    @Keep
    @Override
    public void start(Context context) {
        openBankPage(context, bankUrl);
    }
}
