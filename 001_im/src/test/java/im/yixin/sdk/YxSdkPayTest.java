/*
 * Runs a wallet payment end to end. A verified player orders, picks the Alipay method, is sent to
 * bind a phone first, binds one with the code the channel issued, and returns to pay. Once the SDK
 * reports the created order, the overridden callback marks it paid through PayTask.markPaid, so
 * the pay succeeds with no further input. The bind activity's result is handed back to PayActivity
 * by hand.
 */
package im.yixin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import im.yixin.sdk.services.bean.CreatOrderInfo;
import im.yixin.sdk.services.bean.YxOrderInfo;
import im.yixin.sdk.ui.activity.PayActivity;
import im.yixin.sdk.ui.activity.YXBindPhoneActivity;
import im.yixin.sdk.ui.widget.VerificationCodeView;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.ChannelApiService;
import standin.StandInRunner;

/** Pay through the wallet, after binding a phone, against the channel stand-in. */
@RunWith(StandInRunner.class)
public class YxSdkPayTest extends SdkTestSupport {

    /** The player pays in the wallet once the order exists. */
    @Override
    public void onCreatedOrder(CreatOrderInfo orderInfo) {
        super.onCreatedOrder(orderInfo);
        // The order id is cut from the last event, which super has just added as "createdOrder
        // <id>".
        PayTask.markPaid(events.get(events.size() - 1).substring("createdOrder ".length()));
    }

    @Test
    public void payResumesAfterThePhoneIsBoundAndReportsTheWalletPayment() {
        initSdk();
        registerAndVerify("player04", "abc123", "110105199003071239");
        YxOrderInfo order = new YxOrderInfo();
        order.setCpOrderId("cp04");
        order.setGoodsName("钻石");
        order.setPrice("6");
        YxSdk.getInstance().showPay(game, order);
        // The SDK starts PayActivity for a result, and the test opens it from that intent.
        PayActivity pay = open(PayActivity.class, startedForResult(game, PayActivity.class));
        // Waits until the coupon row has been filled in from the server before a method is chosen.
        waitFor(() -> "无法使用代金券".equals(((TextView) view(pay, "yixin_coupon_cnt_info")).getText().toString()));
        click(pay, "yixin_sdk_pay_method_alipay_rl");
        click(pay, "yixin_sdk_tvbutton_immediately_recharge");
        // Paying without a bound phone shows a bind prompt, and its bind button starts
        // YXBindPhoneActivity for a result.
        click(dialog(), "sdk_tvbutton_immediately_bind");

        Intent bindIntent = startedForResult(pay, YXBindPhoneActivity.class);
        YXBindPhoneActivity bind = open(YXBindPhoneActivity.class, bindIntent);
        VerificationCodeView codeView = (VerificationCodeView) view(bind, "yixin_verification_code_view");
        // With a seven-digit number the code button's countdown starts. The test waits for the
        // countdown to stop before entering the full number.
        type(bind, "yixin_phone_et", "1380000");
        click(bind, "yixin_verification_code_view");
        assertTrue(codeView.isTaskRun());
        waitFor(() -> !codeView.isTaskRun());
        type(bind, "yixin_phone_et", "13800000004");
        click(bind, "yixin_verification_code_view");
        // ChannelApiService keeps the code it issued for each phone number, and the test reads it
        // from there.
        waitFor(() -> ChannelApiService.smsCode("13800000004") != null);
        type(bind, "yixin_code_et", ChannelApiService.smsCode("13800000004"));
        click(bind, "yixin_bind_phone_submit");
        waitFor(() -> view(bind, "yixin_bind_phone_success_view").getVisibility() == View.VISIBLE);
        click(bind, "yixin_ic_back");
        // Going back from the success view sets the result code PayActivity checks for a bound
        // phone.
        assertEquals(PayActivity.BIND_SUCCESS, shadowOf(bind).getResultCode());

        // Robolectric does not pass results between activities by itself. The bind result is
        // delivered to PayActivity by hand, and this resumes the pay.
        shadowOf(pay).receiveResult(bindIntent, shadowOf(bind).getResultCode(), null);
        waitFor(() -> events.stream().anyMatch(e -> e.startsWith("paySuccess")));
        String orderId = events.get(events.size() - 1).substring("paySuccess ".length());
        assertTrue(events.contains("createdOrder " + orderId));
        // The success dialog shows the 6 paid, and no payFailed event was recorded.
        assertEquals("成功支付6元", ((TextView) view(dialog(), "yixin_sdk_pay_success_money")).getText().toString());
        assertFalse(events.stream().anyMatch(e -> e.startsWith("payFailed")));
    }
}
