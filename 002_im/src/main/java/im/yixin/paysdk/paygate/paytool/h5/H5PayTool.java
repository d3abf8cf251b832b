/*
 * Base for pay tools whose payment runs in a web page. It defines the request code, result codes
 * and intent extra keys shared with H5PayWebViewActivity, and it turns that activity's result into
 * success, processing or failure.
 */
package im.yixin.paysdk.paygate.paytool.h5;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import im.yixin.paysdk.paygate.meta.PayGoods;
import im.yixin.paysdk.paygate.meta.PayType;
import im.yixin.paysdk.paygate.meta.Voucher;
import im.yixin.paysdk.paygate.paytool.InstalledCheckPayTool;
import im.yixin.paysdk.paygate.paytool.PayToolNotSupportException;

public abstract class H5PayTool extends InstalledCheckPayTool {

    public static final int REQUEST_CODE_H5_PAY = 1;

    public static final int RESULT_CODE_CANCEL = 100;

    public static final int RESULT_CODE_ERROR = 101;

    public static final String KEY_PAY_TOOL = "h5_pay_tool";

    public static final String KEY_PAY_URL = "h5_paygate_url";

    public static final String KEY_RET_URL = "h5_paygate_ret_url";

    public static final String KEY_TRADE_ID = "trade_id";

    public static final String KEY_REFERER = "referer";

    public H5PayTool(Handler handler, PayGoods goods, PayType payType, Voucher voucher) throws PayToolNotSupportException {
        super(handler, goods, payType, voucher);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored. Cancel maps to processing, which leaves the
        // outcome open instead of failed; any code other than cancel or RESULT_OK counts as
        // failure, including RESULT_CODE_ERROR and Activity.RESULT_CANCELED.
        if (requestCode == REQUEST_CODE_H5_PAY) {
            if (resultCode == RESULT_CODE_CANCEL) {
                onPayProcessing();
            } else if (resultCode == Activity.RESULT_OK) {
                onPaySuccess();
            } else {
                onPayFailed();
            }
        }
    }

    @Override
    protected PaySdkState checkSdkState() {
        // There is no SDK to look for, so the web flow always reports OK.
        return PaySdkState.OK;
    }



}
