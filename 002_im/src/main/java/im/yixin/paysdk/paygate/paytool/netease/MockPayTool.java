/*
 * A pay tool whose launch only logs a finish message and makes no payment call. It is available
 * and requires login only when YXPayConstants.isTest() is true; otherwise checkSdkState reports
 * NOT_INTEGRATE.
 */
package im.yixin.paysdk.paygate.paytool.netease;

import android.app.Activity;
import android.os.Handler;

import im.yixin.paysdk.PayLogger;
import im.yixin.paysdk.api.YXPayConstants;
import im.yixin.paysdk.paygate.meta.PayGoods;
import im.yixin.paysdk.paygate.meta.PayType;
import im.yixin.paysdk.paygate.meta.Voucher;
import im.yixin.paysdk.paygate.paytool.AbsPayTool;
import im.yixin.paysdk.paygate.paytool.InstalledCheckPayTool;
import im.yixin.paysdk.paygate.paytool.PayToolNotSupportException;

public class MockPayTool extends InstalledCheckPayTool {
    public MockPayTool(Handler handler, PayGoods goods, PayType payType, Voucher voucher) throws PayToolNotSupportException {
        super(handler, goods, payType, voucher);
    }

    @Override
    protected void launchPay(Activity activity) {
        // Logs under AbsPayTool's class rather than this class.
        PayLogger.info(AbsPayTool.class, "epay mock pay finish");
    }

    @Override
    public String getToolName() {
        return null;
    }

    @Override
    public String getStatisticsName() {
        return null;
    }

    @Override
    protected PaySdkState checkSdkState() {
        if (YXPayConstants.isTest()) {
            return PaySdkState.OK;
        }
        return PaySdkState.NOT_INTEGRATE;
    }

    @Override
    public boolean requiresLogin() {
        return YXPayConstants.isTest();
    }
}
