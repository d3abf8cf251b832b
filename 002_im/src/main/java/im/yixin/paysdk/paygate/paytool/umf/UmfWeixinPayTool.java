/*
 * Pay tool that hands UMF Weixin payments to UmfH5WebViewActivity. checkSdkState first requires
 * the Weixin app for pay type ids 14 and 15, then defers to the H5 base check. launchPay does
 * nothing. The launch happens in launchPayWithParams, which reads the UMF pay url and return url
 * from the parameters and starts the web view activity for a result with request code 1.
 */
package im.yixin.paysdk.paygate.paytool.umf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import im.yixin.common.log.Logger;
import im.yixin.common.util.AppEnvironment;
import im.yixin.common.util.JsonUtil;
import im.yixin.paysdk.paygate.meta.PayGoods;
import im.yixin.paysdk.paygate.meta.PayType;
import im.yixin.paysdk.paygate.meta.Voucher;
import im.yixin.paysdk.paygate.paytool.AbsPayTool;
import im.yixin.paysdk.paygate.paytool.PayToolException;
import im.yixin.paysdk.paygate.paytool.PayToolNotSupportException;
import im.yixin.paysdk.paygate.paytool.h5.H5PayTool;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * UMF 微信支付
 * 
 */
public class UmfWeixinPayTool extends H5PayTool {

    public UmfWeixinPayTool(Handler h, PayGoods goods, PayType type, Voucher voucher) throws PayToolNotSupportException {
        super(h, goods, type, voucher);
    }

    @Override
    protected AbsPayTool.PaySdkState checkSdkState() {
        // A missing app returns before the base check runs.
        if (!isWeixinInstalled())
            return AbsPayTool.PaySdkState.NOT_INSTALL_PAY_TOOL;
        return super.checkSdkState();
    }

    private boolean isWeixinInstalled() {
        // Only ids 14 and 15 check for the com.tencent.mm package. Any other id is treated as
        // installed.
        switch (getPayTypeId()) {
            case 14:
            case 15:
                return AppEnvironment.isPackageInstalled("com.tencent.mm");
            default:
                return true;
        }
    }

    /**
     * Left empty because launching needs the parameters that only launchPayWithParams receives.
     */
    @Override
    protected void launchPay(Activity activity) {
    }

    @Override
    public String getStatisticsName() {
        return "Pay_SDK_UMF_Weixin_Sucess";
    }

    @Override
    public String getToolName() {
        return "Pay_SDK_UMF_Weixin";
    }

    @Override
    public void launchPayWithParams(Activity activity, JSONObject param) throws PayToolException {
        String p = param.toString();
        Logger.log(UmfWeixinPayTool.class, "param:" + p);
        // Without a non-null umfH5PayUrl, nothing is launched and no exception is raised, so the
        // caller gets no result at all.
        if(!JsonUtil.hasNonNullValue(param, "umfH5PayUrl")) {
            return;
        }
        try {
            String payGateUrl = param.getString("umfH5PayUrl");
            // umfH5PayRetUrl is required as well. If it is missing, getString throws, and the
            // catch below drops the launch after printing the stack trace.
            String retUrl = param.getString("umfH5PayRetUrl");
            Intent intent = new Intent(activity, UmfH5WebViewActivity.class);
            intent.putExtra("h5_paygate_url", payGateUrl);
            intent.putExtra("h5_paygate_ret_url", retUrl);
            intent.putExtra("h5_pay_tool", getPayType().getPayToolType());
            // The result comes back to the calling activity's onActivityResult under request code
            // 1.
            activity.startActivityForResult(intent, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
