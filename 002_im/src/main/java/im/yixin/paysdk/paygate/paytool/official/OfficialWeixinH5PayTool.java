/*
 * Launches an H5 payment inside OfficialWeixinPayActivity. After the base H5 launch, it reads
 * mwebUrl and referer from the server params and passes them, with the goods' trade serial id, to
 * the activity. The activity loads the page under that referer and then queries the trade status
 * by id. The tool is available only when isInstalled is true for the package that
 * getTargetPackageName returns.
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
 * 微信官方H5支付
 */
public class OfficialWeixinH5PayTool extends H5PayTool {

    public OfficialWeixinH5PayTool(Handler handler, PayGoods goods, PayType payType, Voucher voucher)
            throws PayToolNotSupportException {
        super(handler, goods, payType, voucher);
    }

    @Override
    public String getToolName() {
        return null;
    }

    @Override
    protected void launchPay(Activity activity) {

    }

    @Override
    public void launchPayWithParams(Activity activity, JSONObject params) throws PayToolException {
        // The base launch runs first. A missing or empty mwebUrl or referer value reports
        // failure.
        super.launchPayWithParams(activity, params);
        // A missing key makes getString throw, and the catch then reports failure, just as an
        // empty value does.
        try {
            String mwebUrl = params.getString("mwebUrl");
            String referer = params.getString("referer");
            if (TextUtils.isEmpty(mwebUrl) || TextUtils.isEmpty(referer)) {
                onPayFailed();
                return;
            }
            Intent intent = new Intent(activity, OfficialWeixinPayActivity.class);
            intent.putExtra("h5_paygate_url", mwebUrl);
            intent.putExtra("referer", referer);
            // The activity uses this id for every trade status query.
            intent.putExtra("trade_id", getGoods().getTradeSerialId());
            activity.startActivityForResult(intent, 1);
        } catch (JSONException e) {
            e.printStackTrace();
            onPayFailed();
        }
    }

    @Override
    public String getStatisticsName() {
        return null;
    }

    @Override
    protected PaySdkState checkSdkState() {
        if (!isInstalled()) {
            return PaySdkState.NOT_INSTALL_PAY_TOOL;
        }
        return PaySdkState.OK;
    }

    @Override
    protected String getTargetPackageName() {
        // 这是在包名匹配，如下是对应的微信的包名
        return "com.tencent.mm";
    }
}
