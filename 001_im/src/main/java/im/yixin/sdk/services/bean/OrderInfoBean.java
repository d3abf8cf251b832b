package im.yixin.sdk.services.bean;

/**
 * 创建订单、防沉迷支付检查、心跳的返回。
 */
public class OrderInfoBean {

    private String code;
    private String msg;
    private Data data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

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
