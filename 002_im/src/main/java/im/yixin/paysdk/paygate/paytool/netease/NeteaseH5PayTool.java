/*
 * Opens the server-supplied H5 pay URL in NeteaseH5PayActivity with request code 1. The payment
 * outcome comes back as that activity's result code, which NeteaseH5PayActivity sets from the URLs
 * it sees.
 */
package im.yixin.paysdk.paygate.paytool.netease;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import im.yixin.common.log.Logger;
import im.yixin.common.util.JsonUtil;
import im.yixin.paysdk.paygate.meta.PayGoods;
import im.yixin.paysdk.paygate.meta.PayType;
import im.yixin.paysdk.paygate.meta.Voucher;
import im.yixin.paysdk.paygate.paytool.PayToolException;
import im.yixin.paysdk.paygate.paytool.PayToolNotSupportException;
import im.yixin.paysdk.paygate.paytool.h5.H5PayTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网易H5支付
 */
public class NeteaseH5PayTool extends H5PayTool {

    public NeteaseH5PayTool(Handler handler, PayGoods goods, PayType payType, Voucher voucher)
            throws PayToolNotSupportException {
        super(handler, goods, payType, voucher);
    }

    @Override
    public String getToolName() {
        return "Pay_SDK_WangyibaoH5Pay";
    }

    @Override
    protected void launchPay(Activity activity) {

    }

    @Override
    public void launchPayWithParams(Activity activity, JSONObject params) throws PayToolException {
        String debug = params.toString();
        Logger.debug(NeteaseH5PayTool.class, "param:" + debug);
        if (!JsonUtil.hasNonNullValue(params, "neteaseH5PayUrl")) {
            return;
        }
        try {
            String neteaseH5PayUrl = params.getString("neteaseH5PayUrl");

            Intent intent = new Intent(activity, NeteaseH5PayActivity.class);
            // The URL is passed under h5_paygate_url, the same extra key that
            // OfficialWeixinH5PayTool uses for its page.
            intent.putExtra("h5_paygate_url", neteaseH5PayUrl);
            activity.startActivityForResult(intent, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getStatisticsName() {
        return "Pay_SDK_WangyibaoH5Pay_Success";
    }

}
