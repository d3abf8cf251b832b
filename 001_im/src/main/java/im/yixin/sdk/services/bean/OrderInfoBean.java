/*
 * Reply whose data holds an order id and a bonus amount, both as strings.
 */
package im.yixin.sdk.services.bean;

/**
 * 创建订单、防沉迷支付检查、心跳的返回。
 */
public class OrderInfoBean extends BaseBean<OrderInfoBean.Data> {

    public static class Data {
        private String orderId;
        /**
         * 充值赠送水晶
         */
        private String czBackPtb;

        public String getOrderId() {
            return orderId;
        }

        public String getCzBackPtb() {
            return czBackPtb;
        }
    }
}
