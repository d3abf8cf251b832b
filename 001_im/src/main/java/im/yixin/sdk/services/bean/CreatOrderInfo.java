/*
 * Order details set once in the constructor and passed to onCreatedOrder; YxPaySuccessInfo reuses
 * the same six fields, and no getters are declared here.
 */
package im.yixin.sdk.services.bean;

/**
 * 订单创建后回调给游戏的订单信息。
 */
public class CreatOrderInfo {

    private String orderId;
    private String gameRole;
    private String gameArea;
    private String productName;
    private String productDesc;
    private String remark;

    public CreatOrderInfo(String orderId, String gameRole, String gameArea, String productName, String productDesc, String remark) {
        this.orderId = orderId;
        this.gameRole = gameRole;
        this.gameArea = gameArea;
        this.productName = productName;
        this.productDesc = productDesc;
        this.remark = remark;
    }
}
