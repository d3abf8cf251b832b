/*
 * Places a merchant-wallet sub-order by posting the wallet strategy to
 * add_merchantWallet_sub_order.htm. On success it switches BaseData.orderId to the returned
 * sub-order id. Subclasses supply the success and failure hooks that run after the network
 * callback.
 */
package com.netease.epay.sdk.pay.checkout;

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

/**
 * @description 商户钱包二次下单（拆单）抽象类
 */
public abstract class MerchantWalletOrderRequest {


    /**
     * A null strategy returns at once, without a request and without calling either hook.
     */
    public void requestSubOrder(FragmentActivity activity, MerChantEwalletObj merChantEwalletObj) {
        if (merChantEwalletObj == null) {
            return;
        }

        JSONObject params = new JsonBuilder().build();

        try {
            // If this put fails, the exception is printed and the request is still sent without
            // the strategy field.
            params.put("merchantWalletPayStrategy", merChantEwalletObj.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The current order id is saved as the main order before the request, because success may
        // overwrite BaseData.orderId with the sub-order id.
        PayData.mainOrderId = BaseData.orderId;
        HttpClient.startRequest("add_merchantWallet_sub_order.htm", params, false, activity, new NetCallback() {
            @Override
            public void success(FragmentActivity activity, Object result) {
                handleOrder(activity, (CombinationEpayOrder) result);
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                // The default failure handling runs first, then the subclass hook gets the
                // response.
                super.onUnhandledFail(activity, response);
                onSubOrderFailed(response);
            }

            public void handleOrder(FragmentActivity activity, CombinationEpayOrder result) {
                // An empty sub-order id keeps the existing orderId, but success is still reported.
                if (!TextUtils.isEmpty(result.merchantWalletSubOrderId)) {
                    BaseData.orderId = result.merchantWalletSubOrderId;
                }
                onSubOrderSuccess();
            }
        });
    }

    protected abstract void onSubOrderSuccess();

    protected abstract void onSubOrderFailed(NewBaseResponse response);
}
