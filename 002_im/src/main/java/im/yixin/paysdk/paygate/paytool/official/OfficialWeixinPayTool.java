/*
 * Runs a mobile-web pay page in OfficialWeixinPayActivity on top of H5PayTool. After the parent's
 * startPay, it needs non-empty mwebUrl and referer from the server JSON. It passes them, with the
 * order's trade id, to the activity started for result. Any missing or empty field reports
 * onPayFailed. checkState only requires the client app to be installed, and buildParams returns
 * that app's package name.
 */
package im.yixin.paysdk.paygate.paytool.official;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import im.yixin.paysdk.paygate.meta.PayGoods;
import im.yixin.paysdk.paygate.meta.PayType;
import im.yixin.paysdk.paygate.meta.Voucher;
import im.yixin.paysdk.paygate.paytool.PayToolException;
import im.yixin.paysdk.paygate.paytool.PayToolNotSupportException;
import im.yixin.paysdk.paygate.paytool.h5.H5PayTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 官方微信支付
 */
public class OfficialWeixinPayTool extends H5PayTool {

    public OfficialWeixinPayTool(Handler handler, PayGoods goods, PayType type,
                                 Voucher voucher) throws PayToolNotSupportException {
        super(handler, goods, type, voucher);
    }

    @Override
    public String getTrackingName() {
        return null;
    }

    @Override
    protected void doPay(Activity activity) {
    }

    @Override
    public void startPay(Activity activity, JSONObject json) throws PayToolException {
        // The parent handles the JSON first, then the mobile-web fields are read.
        super.startPay(activity, json);
        try {
            String mwebUrl = json.getString("mwebUrl");
            String referer = json.getString("referer");
            // Empty values fail the payment before any activity is started.
            if (TextUtils.isEmpty(mwebUrl) || TextUtils.isEmpty(referer)) {
                onPayFailed();
                return;
            }
            Intent intent = new Intent(activity, OfficialWeixinPayActivity.class);
            // The extra keys "h5_paygate_url", "referer" and "trade_id" are what the pay activity
            // receives.
            intent.putExtra("h5_paygate_url", mwebUrl);
            intent.putExtra("referer", referer);
            intent.putExtra("trade_id", getOrder().getTradeId());
            // Started with request code 1, so the result comes back to the calling activity under
            // that code.
            activity.startActivityForResult(intent, 1);
        } catch (JSONException e) {
            // A missing key prints the trace and reports onPayFailed.
            e.printStackTrace();
            onPayFailed();
        }
    }

    @Override
    public String getSuccessTrackingName() {
        return null;
    }

    @Override
    protected PaySdkState checkState() {
        // 无SDK，仅需要安装微信客户端
        return isInstalled() ? PaySdkState.OK : PaySdkState.NOT_INSTALL_PAY_TOOL;
    }

    @Override
    protected String buildParams() {
        return "com.tencent.mm";
    }
}
