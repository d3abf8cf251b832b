/*
 * Validates an order before payment. The checks run in the order cpOrderId, goods name, price, and
 * the first failure's message is returned.
 */
package im.yixin.sdk.base.utils;

import android.text.TextUtils;

import im.yixin.sdk.services.bean.YxOrderInfo;

public class OrderCheckUtils {

    private OrderCheckUtils() {
    }

    /**
     * 订单可以支付时返回 "true"，否则返回给玩家看的原因。
     */
    public static String checkOrder(YxOrderInfo orderInfo) {
        if (TextUtils.isEmpty(orderInfo.getCpOrderId())) {
            return "订单号不能为空";
        }
        if (TextUtils.isEmpty(orderInfo.getGoodsName())) {
            return "商品名称不能为空";
        }
        try {
            // A price of "0" or "-1" gives the must-be-greater message; "abc" fails to parse and
            // gives 支付金额有误.
            if (Double.parseDouble(orderInfo.getPrice()) <= 0) {
                return "支付金额必须大于0";
            }
        } catch (NumberFormatException e) {
            return "支付金额有误";
        }
        return "true";
    }
}
