/*
 * Same six order fields as CreatOrderInfo, passed to onPaySuccessCallback.
 */
package im.yixin.sdk.services.bean;

/**
 * 支付成功回调给游戏的订单信息。
 */
public class YxPaySuccessInfo extends CreatOrderInfo {

    public YxPaySuccessInfo(String orderId, String gameRole, String gameArea, String productName, String productDesc, String remark) {
        super(orderId, gameRole, gameArea, productName, productDesc, remark);
    }
}
