/*
 * Carries one payment request built by the game and read by pay monitors. Callers fill the public
 * fields directly; helper methods fill in a missing order time or total amount, and withOrderId
 * builds a copy under a new order id, while replaceOrderId overwrites the id in place.
 */
package im.yixin.gamesdk.base.entity;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * 发起支付参数信息
 */
public class GamePaymentInfo {

    /**
     * 订单ID {@link #replaceOrderId(String)}
     */
    public String orderId;
    /**
     * 订单毫秒级时间戳
     */
    public long orderTime;
    /**
     * 商品名称
     */
    public String goodsName;
    /**
     * 商品描述
     */
    public String goodsDesc;
    /**
     * 商品代码/ID
     */
    public String goodsCode;
    /**
     * 商品价格
     */
    public double price;
    /**
     * 商品数量
     *
     * <p>{@link #amount} = {@link #goodsCount} * {@link #price}</p>
     */
    public int goodsCount;
    /**
     * 服务器ID
     */
    public String serverId;
    /**
     * 服务器名称
     */
    public String serverName;
    /**
     * 游戏角色ID
     */
    public String gameRoleId;
    /**
     * 游戏角色名字
     */
    public String gameRoleName;
    /**
     * 游戏角色等级
     */
    public String roleLevel;
    /**
     * 游戏角色Vip等级
     */
    public String vipLevel;
    /**
     * 发货Url
     */
    public String payUrl;
    /**
     * 支付总价
     */
    public double amount;

    private HashMap<String, String> extraParams = new HashMap<>();

    /**
     * Only the entity and its orderId are checked; TextUtils.isEmpty rejects both null and an
     * empty string, while prices, counts and the other fields may hold any value.
     */
    public static boolean verify(GamePaymentInfo entity) {
        return entity != null && (!TextUtils.isEmpty(entity.orderId));
    }

    /**
     * 当订单产生时间为0时，使用系统时间戳进行赋值
     *
     * @return 毫秒级时间戳
     */
    public long ensureOrderTime() {
        // Zero or negative stamps are replaced and stored, so repeated calls return the same value
        // instead of a fresh clock reading.
        if (orderTime <= 0) {
            orderTime = System.currentTimeMillis();
        }
        return orderTime;
    }

    /**
     * @param orderId 订单id
     * @return 包含所有其他信息的实体，但使用新的订单Id
     * @deprecated 改为使用 {@link #withOrderId(String)}
     */
    @Deprecated
    public GamePaymentInfo replaceOrderId(String orderId) {
        // Mutates and returns this object, so any other holder of the reference sees the new id.
        this.orderId = orderId;
        return this;
    }

    public GamePaymentInfo withOrderId(String orderId) {
        GamePaymentInfo newEntity = new GamePaymentInfo();
        newEntity.orderId = orderId;
        newEntity.orderTime = orderTime;
        newEntity.goodsName = goodsName;
        newEntity.goodsCode = goodsCode;
        newEntity.goodsCount = goodsCount;
        newEntity.goodsDesc = goodsDesc;
        newEntity.price = price;
        newEntity.gameRoleId = gameRoleId;
        newEntity.gameRoleName = gameRoleName;
        newEntity.serverId = serverId;
        newEntity.serverName = serverName;
        newEntity.payUrl = payUrl;
        // A non-positive amount is recomputed on this instance before copying, so the source and
        // the copy both change; e.g. goodsCount 3 and price 2.5 give 7.5.
        if (amount <= 0) ensureAmount();
        newEntity.amount = amount;
        return newEntity;
    }

    private void ensureAmount() {
        // The int count is widened to double before multiplying; a count or price of 0 yields 0.0.
        amount = goodsCount * price;
    }

    @Override
    public String toString() {
        return "GamePaymentInfo{" +
                "orderId='" + orderId + '\'' +
                ", orderTime=" + orderTime +
                ", goodsName='" + goodsName + '\'' +
                ", goodsDesc='" + goodsDesc + '\'' +
                ", goodsCode='" + goodsCode + '\'' +
                ", price=" + price +
                ", goodsCount=" + goodsCount +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", gameRoleId='" + gameRoleId + '\'' +
                ", gameRoleName='" + gameRoleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", vipLevel='" + vipLevel + '\'' +
                ", payUrl='" + payUrl + '\'' +
                ", amount=" + amount +
                ", extraParams=" + extraParams +
                '}';
    }
}
