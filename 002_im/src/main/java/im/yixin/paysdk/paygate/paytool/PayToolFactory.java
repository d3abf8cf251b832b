/*
 * Maps a PayType's numeric tool id to the matching AbsPayTool subclass and constructs it,
 * recording the tool's name as a statistics event when one is made. Several ids share one class,
 * such as 8, 12, 16 and 17 for the QR code tool. The result is null for an id with no case or when
 * the tool refuses to build. Only the refusal also shows a toast.
 */
package im.yixin.paysdk.paygate.paytool;

import android.os.Handler;
import android.widget.Toast;

import im.yixin.gamesdk.api.YXGameApiFactory;
import im.yixin.gamesdk.tracker.StatsReporter;
import im.yixin.paysdk.PayLogger;
import im.yixin.paysdk.paygate.meta.PayGoods;
import im.yixin.paysdk.paygate.meta.PayType;
import im.yixin.paysdk.paygate.meta.Voucher;
import im.yixin.paysdk.paygate.paytool.alipay.AlipayPayTool;
import im.yixin.paysdk.paygate.paytool.netease.EpayPayTool;
import im.yixin.paysdk.paygate.paytool.netease.MockPayTool;
import im.yixin.paysdk.paygate.paytool.netease.NeteaseH5PayTool;
import im.yixin.paysdk.paygate.paytool.official.OfficialWeixinH5PayTool;
import im.yixin.paysdk.paygate.paytool.umf.UmfWeixinPayTool;
import im.yixin.paysdk.paygate.paytool.qrcode.WeixinQrCodePayTool;

/**
 * 创建支付工具的工厂
 */

public class PayToolFactory {

    public static AbsPayTool createPayTool(PayType payType, Handler handler, PayGoods goods, Voucher voucher) {
        AbsPayTool payTool = null;
        try {
            int id = payType.getPayToolType();
            switch (id) {

                case 8:
                case 12:
                case 16:
                case 17:
                    payTool =  new WeixinQrCodePayTool(handler, goods, payType, voucher);
                    break;
                case 0:
                    payTool = new EpayPayTool(handler, goods, payType, voucher);
                    break;
                case 1:
                    payTool =  new AlipayPayTool(handler, goods, payType, voucher);
                    break;
                case 10:
                    payTool =  new NeteaseH5PayTool(handler, goods, payType, voucher);
                    break;
                case 13:
                    payTool =  new MockPayTool(handler, goods, payType, voucher);
                    break;
                case 14:
                case 15:
                    payTool =  new UmfWeixinPayTool(handler, goods, payType, voucher);
                    break;
                case 18:
                    payTool =  new OfficialWeixinH5PayTool(handler, goods, payType, voucher);
                    break;
                default:
                    break;
            }
            // Null when the id matched no case, and then neither an event nor a toast follows.
            if (payTool != null) {
                StatsReporter.recordEvent(payTool.getToolName());
            }
        } catch (PayToolNotSupportException e) {
            // A tool whose checkSdkState is not OK ends here. The failure is logged, a short toast
            // from getToastMessage tells the user why, and null is returned. Other exception types
            // are not caught here.
            PayLogger.error(PayToolFactory.class, "create pay tool error", e);
            Toast.makeText(YXGameApiFactory.get().getApplicationContext(), e.getToastMessage(), Toast.LENGTH_SHORT).show();
        }
        return payTool;
    }
}
