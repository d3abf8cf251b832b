package im.yixin.paysdk.api;

/**
 * 支付结果回调
 */
public interface YXPayDelegate {

    /**
     * @param result 0 支付成功, 1 取消支付, -1 支付失败
     */
    void onTradeComplete(int result);
}
