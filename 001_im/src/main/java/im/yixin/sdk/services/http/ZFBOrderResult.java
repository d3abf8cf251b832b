package im.yixin.sdk.services.http;

/**
 * 支付宝下单的返回，data 是交给支付宝的订单串。
 */
public class ZFBOrderResult {

    private String code;
    private String data;

    public String getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
