/*
 * Reply whose data gives an order id and whether its payment succeeded; the boolean reads false if
 * it is never set.
 */
package im.yixin.sdk.services.bean;

/**
 * 同步游戏数据、完成订单、查询支付结果的返回。
 */
public class SyncGameInfoBean extends BaseBean<SyncGameInfoBean.Data> {

    public static class Data {
        private boolean paySuccessFlag;
        private String orderId;

        public boolean isPaySuccessFlag() {
            return paySuccessFlag;
        }

        public String getOrderId() {
            return orderId;
        }
    }
}
