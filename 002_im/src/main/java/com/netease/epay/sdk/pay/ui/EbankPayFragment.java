/*
 * Confirm page for paying through an online bank; it shows the amount and the chosen method but no
 * input or code button. Pressing pay sends the chosen method's bank id to the "h5onlinebank"
 * controller. That controller's result goes on to the "pay" controller as a BaseEvent carrying its
 * code, message and activity.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayData;
import com.netease.epay.sdk.pay.R;

import org.json.JSONObject;

/**
 * Pays on the chosen bank's own online-bank page (flow "h5onlinebank"); its result ends the pay.
 */
public class EbankPayFragment extends PayBaseFragment {

    public static EbankPayFragment newInstance() {
        return new EbankPayFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateConfirmPage(inflater, false, false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The base class has already handled the close and change-method clicks; only the pay
        // button goes on here.
        if (v.getId() == R.id.btnPay) {
            JSONObject params = new JSONObject();
            LogicUtil.jsonPut(params, "bankId", PayData.selectedPayMethod.getBankId());
            // The page is closed before the bank flow starts, so it does not stay open behind it.
            dismissAllowingStateLoss();
            ControllerRouter.route("h5onlinebank", getActivity(), params, new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult result) {
                    BaseController controller = ControllerRouter.getController("pay");
                    if (controller != null) {
                        controller.deal(new BaseEvent(result.code, result.msg, result.activity));
                    }
                }
            });
        }
    }

    /**
     * This page has no input, so there is nothing to clear.
     */
    @Override
    public void clearInput() {
    }
}
