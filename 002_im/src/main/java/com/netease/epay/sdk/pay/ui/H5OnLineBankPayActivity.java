/*
 * Shows an online-bank H5 payment page inside WebActivity. When the intent carries a bank URL, the
 * first fragment loads it directly. Otherwise getFirstFragment returns null and startPayment runs:
 * it submits a merchant wallet sub-order first if the "h5onlinebank" controller holds one, then
 * queries the URL for controller.bankId and sets the page when the URL arrives. Failures at each
 * step go to the controller's deal, or to ExitUtil when no controller is registered.
 */
package com.netease.epay.sdk.pay.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.H5OnLineBankController;
import com.netease.epay.sdk.pay.PayData;
import com.netease.epay.sdk.pay.cardlimit.MerchantWalletPayer;
import com.netease.epay.sdk.pay.hybrid.OnlineBankMsgHandler;
import com.netease.epay.sdk.pay.model.H5BankUrl;

import org.json.JSONObject;

public class H5OnLineBankPayActivity extends WebActivity {

    /**
     * Null or empty means the URL still has to be fetched; it is set from the intent extra or from
     * a successful query.
     */
    private String bankUrl;

    /**
     * 启动方法
     */
    public static void start(Context context, String bankUrl) {
        // The extra key "h5BankUrl" is read back in onCreateSdkActivity; a non-empty value skips
        // the URL query.
        Intent intent = new Intent(context, H5OnLineBankPayActivity.class);
        intent.putExtra("h5BankUrl", bankUrl);
        context.startActivity(intent);
    }

    /**
     * Posts bankId. A non-empty h5EbankUrl is kept in bankUrl and shown in a new H5BankFragment
     * for PayData.orderId, and an empty one is reported to the controller as event -103. Every
     * failure response is passed to the controller, and returning true stops the default failure
     * handling.
     */
    private void queryBankUrl(final H5OnLineBankController controller, String bankId) {
        JSONObject params = new JsonBuilder().build();
        LogicUtil.jsonPut(params, "bankId", bankId);
        HttpClient.startRequest("query_H5_ebank_url.htm", params, false, this,
                new NetCallback<H5BankUrl>() {

                    @Override
                    public void success(FragmentActivity activity, H5BankUrl h5BankUrl) {
                        if (!TextUtils.isEmpty(h5BankUrl.h5EbankUrl)) {
                            bankUrl = h5BankUrl.h5EbankUrl;
                            H5BankFragment fragment = H5BankFragment.newInstance2(true, bankUrl, PayData.orderId);
                            setContentFragment(fragment);
                        } else {
                            BaseEvent baseEvent = new BaseEvent("-103", "\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u6709\u8bef");
                            controller.deal(baseEvent);
                        }
                    }

                    @Override
                    public boolean parseFailureBySelf(NewBaseResponse response) {
                        BaseEvent baseEvent = new BaseEvent(response, null);
                        controller.deal(baseEvent);
                        return true;
                    }
                }
        );
    }

    public void startPayment(final H5OnLineBankPayActivity activity) {

        // The registered "h5onlinebank" controller supplies bankId and the optional merchant
        // wallet object; without it the payment fails at once with -101.
        final H5OnLineBankController controller = (H5OnLineBankController) ControllerRouter.getController("h5onlinebank");
        if (controller == null) {
            ExitUtil.failCallback("-101", "SDK\u5185\u90e8\u51fa\u73b0\u9519\u8bef\u9000\u51fa");
            return;
        }
        // With a merchant wallet object, the sub-order must succeed before the URL is queried, and
        // a failed sub-order sends its response and this activity to the controller. Without one,
        // the URL is queried directly.
        if (controller.merChantEwalletObj != null) {
            MerchantWalletPayer walletPayer = new MerchantWalletPayer() {
                @Override
                protected void onSubOrderSuccess() {
                    queryBankUrl(controller, controller.bankId);
                }

                @Override
                protected void onSubOrderFail(NewBaseResponse response) {
                    BaseEvent baseEvent = new BaseEvent(response, activity);
                    controller.deal(baseEvent);
                }
            };
            walletPayer.submitSubOrder(activity, controller.merChantEwalletObj);
        } else {
            queryBankUrl(controller, controller.bankId);
        }
    }

    /**
     * Order-query web page whose getControllerName ties it to the "h5onlinebank" controller.
     */
    public static class H5BankFragment extends OrderQueryFragment {

        /**
         * Packs the post URL, title flag and order id under the argument keys the web fragments
         * read.
         */
        public static H5BankFragment newInstance2(boolean isNeedTitle, String postUrl,
                                                 String orderId) {
            H5BankFragment fragment = new H5BankFragment();
            Bundle b = new Bundle();
            b.putString("WebView_postUrl", postUrl);
            b.putBoolean("WebView_isNeedTitle", isNeedTitle);
            b.putString("WebActivity_main_orderId", orderId);
            fragment.setArguments(b);
            return fragment;
        }

        @Override
        public String getControllerName() {
            return "h5onlinebank";
        }
    }

    @Override
    public Fragment getFirstFragment() {
        // With no URL yet, the fetch starts and null is returned; queryBankUrl later sets the page
        // through setContentFragment.
        if(TextUtils.isEmpty(bankUrl)){
            startPayment(this);
            return null;
        } else {
            return H5BankFragment.newInstance2(true, bankUrl, PayData.orderId);
        }
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        // If the extra is absent, bankUrl stays null and getFirstFragment takes the fetch path.
        if (getIntent() != null) {
            bankUrl = getIntent().getStringExtra("h5BankUrl");
        }
        // Registers OnlineBankMsgHandler for the cyberBankPayResult handler type before the
        // superclass setup runs.
        Hybrid.addHandlerType("cyberBankPayResult", OnlineBankMsgHandler.class);
        super.onCreateSdkActivity(savedInstanceState);
    }
}
