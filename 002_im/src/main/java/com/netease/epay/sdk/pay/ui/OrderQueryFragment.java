/*
 * Shows a web page for one order and, when finish is called, asks the server for that order's
 * status and turns the answer into an event for the pay controller. newInstance packs the URL,
 * title flag and order id into the arguments, onCreate reads the id back, and finish posts it to
 * query_order_info.htm. The requestParams field doubles as an in-flight flag: finish sets it when
 * a query starts and each callback path shown here clears it, so calling finish again during a
 * query does nothing.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.WebViewFragment;
import com.netease.epay.sdk.base.util.ErrorCode;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.model.QueryOrderInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderQueryFragment extends WebViewFragment {
    /**
     * Order to query, read from the arguments in onCreate; it stays null when no arguments were
     * given, and the request is then sent without an orderId field.
     */
    private String orderId;
    private JSONObject requestParams;


    /**
     * The orderId key must match the one read in onCreate; postUrl and isNeedTitle are only stored
     * for the parent class.
     */
    public static OrderQueryFragment newInstance(boolean isNeedTitle, String postUrl, String orderId) {

        OrderQueryFragment fragment = new OrderQueryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("WebView_postUrl", postUrl);
        bundle.putBoolean("WebView_isNeedTitle", isNeedTitle);
        bundle.putString("WebActivity_main_orderId", orderId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * ControllerRouter looks up the controller by this string, and that controller receives both
     * the failure event and the outcome event.
     */
    public String getControllerName() {
        return "pay";
    }

    @Override
    public void finish() {
        // a query is already in flight
        if (requestParams == null) {
            JsonBuilder baseParams = new JsonBuilder();
            requestParams = baseParams.build();
        } else {
            return;
        }
        // A null or empty id is left out of the request body rather than sent as an empty value.
        if (!TextUtils.isEmpty(orderId)) {
            try {
                requestParams.put("orderId", orderId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A server failure is forwarded to the controller as it is, while a successful response is
        // cast to QueryOrderInfo and mapped to a success or user-abort code.
        HttpClient.startRequest("query_order_info.htm", requestParams, false, getActivity(), new NetCallback() {


            @Override
            public boolean parseFailureBySelf(NewBaseResponse result) {
                // The activity is null when the host is not an SdkActivity, and the event is still
                // built with that null.
                SdkActivity activity = (getActivity() instanceof SdkActivity ? (SdkActivity) getActivity() : null);
                BaseController controller = (BaseController) ControllerRouter.getController(getControllerName());
                if (controller != null) {
                    controller.deal(new BaseEvent(result, activity));
                } else {
                    // Without a registered pay controller, the SDK exits through the failure
                    // callback with code -101.
                    ExitUtil.failCallback("-101", "SDK内部出现错误退出");
                }
                // Clearing the params lets a later finish call start a new query.
                requestParams = null;
                return true;
            }

            @Override
            public void success(FragmentActivity fragmentActivity, Object result) {
                onOrderInfo(fragmentActivity, (QueryOrderInfo) result);
            }

            public void onOrderInfo(FragmentActivity fragmentActivity, QueryOrderInfo result) {
                SdkActivity activity = (getActivity() instanceof SdkActivity ? (SdkActivity) getActivity() : null);
                // Only a paid order produces code 000000; every other result is reported as a user
                // abort.
                if (result.isPaySuccess()) {
                    dispatchEvent(new BaseEvent("000000", null, activity));

                } else {
                    dispatchEvent(new BaseEvent(ErrorCode.CUSTOM_CODE.USER_ABORT, activity));
                }
            }

            private void dispatchEvent(BaseEvent baseEvent) {
                BaseController controller = (BaseController) ControllerRouter.getController(getControllerName());
                if (controller != null) {
                    controller.deal(baseEvent);
                } else {
                    ExitUtil.failCallback("-101", "SDK内部出现错误退出");
                }
                requestParams = null;
            }

        });

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are present when the fragment is built through newInstance.
        if (getArguments() != null) {
            orderId = getArguments().getString("WebActivity_main_orderId");
        }
    }
}
