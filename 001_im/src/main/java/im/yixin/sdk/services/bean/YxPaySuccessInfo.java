package im.yixin.sdk.services.bean;

/**
 * 支付成功回调给游戏的订单信息。
 */
public class YxPaySuccessInfo {

    private String orderId;
    private String gameRole;
    private String gameArea;
    private String productName;
    private String productDesc;
    private String remark;

    public YxPaySuccessInfo(String orderId, String gameRole, String gameArea, String productName, String productDesc, String remark) {
        this.orderId = orderId;
        this.gameRole = gameRole;
        this.gameArea = gameArea;
        this.productName = productName;
        this.productDesc = productDesc;
        this.remark = remark;
    }
}
