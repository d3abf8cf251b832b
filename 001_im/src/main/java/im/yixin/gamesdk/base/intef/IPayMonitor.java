/*
 * Starts a payment from an Activity with a GamePaymentInfo and reports through a PayCallback;
 * success carries both order ids, and failure carries only cpOrderId plus a code and a message.
 */
package im.yixin.gamesdk.base.intef;

import android.app.Activity;

import im.yixin.gamesdk.base.entity.GamePaymentInfo;

/**
 * 支付的监听
 */
public interface IPayMonitor {

    void pay(Activity activity, GamePaymentInfo paymentInfo);

    void setPayCallback(PayCallback callback);

    interface PayCallback {
        void onPaySuccess(String cpOrderId, String yxOrderId);

        void onPayFailure(String cpOrderId, String code, String message);
    }
}
