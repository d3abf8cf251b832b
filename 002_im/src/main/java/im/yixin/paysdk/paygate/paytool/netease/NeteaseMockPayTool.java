/*
 * A pay tool meant only for the test environment. checkState returns OK and needsPolling returns
 * true only when YXPayConstants.isTest() holds. Otherwise the tool reports NOT_INTEGRATE. doPay
 * does nothing but log, and both tracking names are null.
 */
package im.yixin.paysdk.paygate.paytool.netease;

import android.app.Activity;
import android.os.Handler;

import im.yixin.paysdk.PayLog;
import im.yixin.paysdk.api.YXPayConstants;
import im.yixin.paysdk.paygate.meta.PayGoods;
import im.yixin.paysdk.paygate.meta.PayType;
import im.yixin.paysdk.paygate.meta.Voucher;
import im.yixin.paysdk.paygate.paytool.AbsPayTool;
import im.yixin.paysdk.paygate.paytool.JsonPayTool;
import im.yixin.paysdk.paygate.paytool.PayToolNotSupportException;

/**
 * 网易支付模拟工具，仅测试环境可用
 */

public class NeteaseMockPayTool extends JsonPayTool {

    public NeteaseMockPayTool(Handler handler, PayGoods goods, PayType type, Voucher voucher)
            throws PayToolNotSupportException {
        super(handler, goods, type, voucher);
    }

    @Override
    public String getTrackingName() {
        return null;
    }

    @Override
    protected void doPay(Activity activity) {
        // Logs under the AbsPayTool class, not this class.
        PayLog.info(AbsPayTool.class, "epay mock pay finish");
    }

    @Override
    public String getSuccessTrackingName() {
        return null;
    }

    @Override
    protected PaySdkState checkState() {
        if (YXPayConstants.isTest()) {
            return PaySdkState.OK;
        }
        return PaySdkState.NOT_INTEGRATE;
    }

    @Override
    public boolean needsPolling() {
        // Polling follows the same test flag as checkState.
        return YXPayConstants.isTest();
    }
}
