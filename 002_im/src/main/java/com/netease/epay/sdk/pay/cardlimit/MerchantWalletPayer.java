/*
 * Creates a merchant-wallet sub-order on the server and switches the SDK's current order to it.
 * submitSubOrder posts the strategy object's JSON after copying BaseData.orderId into
 * PayData.mainOrderId. On success the callback replaces BaseData.orderId with the returned
 * sub-order id and calls onSubOrderSuccess. On an unhandled failure it runs the default handling
 * and then onSubOrderFail. Subclasses supply these two outcome hooks.
 */
package com.netease.epay.sdk.pay.cardlimit;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.model.MerChantEwalletObj;
import com.netease.epay.sdk.pay.PayData;
import com.netease.epay.sdk.pay.model.CombinationEpayOrder;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MerchantWalletPayer {

    public void submitSubOrder(FragmentActivity activity, MerChantEwalletObj merChantEwalletObj) {
        // A null strategy sends no request and fires neither hook.
        if (merChantEwalletObj == null) return;
        //发送支付订单信息
        JSONObject param = new JsonBuilder().build();
        try {
            // If serialising fails, the exception is only printed and the request still goes out
            // without the strategy field.
            param.put("merchantWalletPayStrategy", merChantEwalletObj.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This is saved before the request because a successful response overwrites
        // BaseData.orderId with the sub-order id.
        PayData.mainOrderId = BaseData.orderId;
        HttpClient.startRequest("add_merchantWallet_sub_order.htm", param, false, activity, new NetCallback() {
            @Override
            public void success(FragmentActivity activity, Object o) {
                onSubOrderCreated(activity, (CombinationEpayOrder) o);
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                super.onUnhandledFail(activity, response);
                onSubOrderFail(response);
            }

            public void onSubOrderCreated(FragmentActivity activity, CombinationEpayOrder payOrder) {
                // An empty sub-order id leaves BaseData.orderId on the main order, yet
                // onSubOrderSuccess still runs.
                if (!TextUtils.isEmpty(payOrder.merchantWalletSubOrderId))
                    BaseData.orderId = payOrder.merchantWalletSubOrderId;
                onSubOrderSuccess();
            }
        });
    }


    protected abstract void onSubOrderSuccess();

    protected abstract void onSubOrderFail(NewBaseResponse response);


}
