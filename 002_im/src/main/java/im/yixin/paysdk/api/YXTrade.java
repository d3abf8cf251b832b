/*
 * Carries a trade's id, gate url and result through setters. Only the gate url can be read back,
 * and YXPayApi.pay puts it in the gate intent.
 */
package im.yixin.paysdk.api;

/**
 * 游戏服务端下单后得到的交易: 交易号与支付网关地址
 */
public class YXTrade {

    private String id;

    private String gateUrl;

    private int result;

    public void setId(String id) {
        this.id = id;
    }

    public String getGateUrl() {
        return gateUrl;
    }

    public void setGateUrl(String gateUrl) {
        this.gateUrl = gateUrl;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
