/*
 * Runs a Weixin QR code payment by polling. launchPayWithParams passes the code image URL from the
 * server response to sendText and schedules a first status query after five seconds. Each query
 * goes to PayApiImpl with the trade serial id and this tool as listener. callback then reports
 * success or failure, or, while the order is still unpaid, schedules another query three seconds
 * later. launchPay stops the loop by removing the pending poll and cancelling the last query;
 * checkSdkState depends only on whether the pay type supports QR codes.
 */
package im.yixin.paysdk.paygate.paytool.qrcode;

import android.app.Activity;
import android.os.Handler;

import im.yixin.common.util.JsonUtil;
import im.yixin.gamesdk.api.YXGameCallbackListener;
import im.yixin.paysdk.PayLogger;
import im.yixin.paysdk.paygate.meta.PayGoods;
import im.yixin.paysdk.paygate.meta.PayType;
import im.yixin.paysdk.paygate.meta.QRCodePayResult;
import im.yixin.paysdk.paygate.meta.Voucher;
import im.yixin.paysdk.paygate.paytool.AbsPayTool;
import im.yixin.paysdk.paygate.paytool.InstalledCheckPayTool;
import im.yixin.paysdk.paygate.paytool.PayToolException;
import im.yixin.paysdk.paygate.paytool.PayToolNotSupportException;
import im.yixin.paysdk.paygate.request.PayApiImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinQrCodePayTool extends InstalledCheckPayTool implements
        YXGameCallbackListener<QRCodePayResult> {

    /**
     * Id of the latest query, kept so launchPay can cancel it; null until the first query starts.
     */
    private String requestId;

    public WeixinQrCodePayTool(Handler handler, 
            PayGoods goods, PayType payType,Voucher voucher)
            throws PayToolNotSupportException {
        super(handler, goods, payType, voucher);
    }

    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            startQuery();
        }
    };

    private void schedulePoll(long delay, Runnable runnable) {
        // Removing first keeps at most one pending post of this runnable on the handler.
        getHandler().removeCallbacks(runnable);
        getHandler().postDelayed(runnable, delay);
    }

    private void startQuery() {
        requestId = PayApiImpl.getInstance().queryScanResult(getGoods().getTradeSerialId(), this);
    }

    @Override
    public String getToolName() {
        return "Pay_SDK_Weixin";
    }

    @Override
    public void callback(int code, QRCodePayResult result) {
        if (result == QRCodePayResult.SUCCESS) {
            onPaySuccess();
        } else if (result == QRCodePayResult.NOTPAY) {
            // Any result other than SUCCESS or NOTPAY, null included, ends polling as a failure.
            schedulePoll(3000, pollRunnable);
        } else {
            onPayFailed();
        }
    }

    @Override
    protected void launchPay(Activity activity) {
        PayLogger.info(AbsPayTool.class, "qr code pay finish");
        getHandler().removeCallbacks(pollRunnable);
        PayApiImpl.getInstance().cancel(requestId);
    }

    @Override
    public void launchPayWithParams(Activity activity, JSONObject payRequestResp)
            throws PayToolException {
        try {
            // A missing or null code_img_url fails at once without polling, and a JSONException is
            // treated the same way.
            if (JsonUtil.hasNonNullValue(payRequestResp, "code_img_url")) {
                final String url = payRequestResp.getString("code_img_url");
                sendText(url);
                schedulePoll(5000, pollRunnable);
            } else {
                onPayFailed();
            }

        } catch (JSONException e) {
            onPayFailed();
        }
    }

    @Override
    public String getStatisticsName() {
        return "Pay_SDK_Weixin_Sucess";
    }

    @Override
    protected PaySdkState checkSdkState() {
        return getPayType().isSupportQRCode() ? PaySdkState.OK : PaySdkState.NOT_INTEGRATE;
    }

}
