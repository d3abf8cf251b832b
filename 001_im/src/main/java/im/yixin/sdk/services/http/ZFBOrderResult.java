package im.yixin.sdk.services.http;

import im.yixin.sdk.services.bean.BaseBean;

/**
 * 支付宝下单的返回，data 是交给支付宝的订单串。
 */
public class ZFBOrderResult extends BaseBean<String> {
}
