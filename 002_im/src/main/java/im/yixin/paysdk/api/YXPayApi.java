/*
 * Starts a payment: pay stores this instance's delegate in a static field and then opens
 * PayGateActivity with the trade's gate url. The gate screens reach that delegate through
 * getPayDelegate.
 */
package im.yixin.paysdk.api;

import android.app.Activity;
import android.content.Intent;

import im.yixin.gamesdk.plugin.PluginHost;
import im.yixin.paysdk.paygate.PayGateActivity;

/**
 * 支付入口: 打开交易的支付网关, 结果交给 {@link YXPayDelegate}
 */
public class YXPayApi {

    private static YXPayDelegate payDelegate;

    private final Activity activity;

    private final YXPayDelegate delegate;

    public YXPayApi(Activity activity, YXPayDelegate delegate) {
        this.activity = activity;
        this.delegate = delegate;
    }

    /**
     * The gate screens report to the delegate of the latest pay call.
     */
    public static YXPayDelegate getPayDelegate() {
        return payDelegate;
    }

    public void pay(YXTrade trade) {
        // This is set before the activity starts, so the delegate is in place when the gate reads
        // it. A pay call on another instance replaces it.
        payDelegate = delegate;
        Intent intent = new Intent(activity, PayGateActivity.class);
        intent.putExtra("yxtradeGateUrl", trade.getGateUrl());
        PluginHost.startActivity(activity, intent);
    }
}
