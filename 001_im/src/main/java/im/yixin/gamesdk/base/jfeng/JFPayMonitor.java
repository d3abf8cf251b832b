/*
 * Turns a GamePaymentInfo into a YxOrderInfo and opens the channel payment screen with it through
 * showPay; no readiness or verify check is made first.
 */
package im.yixin.gamesdk.base.jfeng;

import android.app.Activity;

import im.yixin.gamesdk.base.entity.GamePaymentInfo;
import im.yixin.gamesdk.base.template.PayBaseMonitor;
import im.yixin.sdk.services.bean.YxOrderInfo;

public class JFPayMonitor extends PayBaseMonitor {

    @Override
    public void pay(Activity context, GamePaymentInfo payInfo) {
        startPay(context, payInfo);
    }

    private void startPay(Activity activity, GamePaymentInfo paymentInfo) {
        YxOrderInfo orderInfo = createYxOrderInfo(paymentInfo);
        proxy.getChannelApi().showPay(activity, orderInfo);
    }

    /**
     * Null text fields fall back to fixed placeholder values, so the channel always receives
     * non-null goods, server and role fields; orderId is copied as-is into both the cp order id
     * and the remark.
     */
    private YxOrderInfo createYxOrderInfo(GamePaymentInfo paymentInfo) {
        YxOrderInfo orderInfo = new YxOrderInfo();
        orderInfo.setGoodsName(paymentInfo.goodsName != null ? paymentInfo.goodsName : "商品名称");
        orderInfo.setGoodsDes(paymentInfo.goodsDesc != null ? paymentInfo.goodsDesc : "商品描述");
        // The price sent is the total amount, not the unit price: an amount of 12.0 becomes
        // "12.0", and an amount never filled in becomes "0.0".
        orderInfo.setPrice(String.valueOf(paymentInfo.amount));
        orderInfo.setServerId(paymentInfo.serverId != null ? paymentInfo.serverId : "123456");
        orderInfo.setRoleId(paymentInfo.gameRoleId != null ? paymentInfo.gameRoleId : "0123456");
        String orderId = paymentInfo.orderId;
        orderInfo.setCpOrderId(orderId);
        orderInfo.setRemark(orderId);
        orderInfo.setGoodsId(paymentInfo.goodsCode != null ? paymentInfo.goodsCode : "123456");
        orderInfo.setRoleName(paymentInfo.gameRoleName != null ? paymentInfo.gameRoleName : "默认");
        orderInfo.setServerName(paymentInfo.serverName != null ? paymentInfo.serverName : "默认");
        orderInfo.setLevel(paymentInfo.roleLevel != null ? paymentInfo.roleLevel : "默认");
        return orderInfo;
    }

}
