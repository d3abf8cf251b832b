package com.netease.ntunisdk.base;

/** Stand-in for the UniSDK order: what the game buys, and the status the channel gives it. */
public class OrderInfo {
    private final String orderId;
    private final String productName;
    private final float productCurrentPrice;
    private final int count;
    private final String orderDesc;
    private int orderStatus = 0;

    public OrderInfo(String orderId, String productName, float productCurrentPrice, int count, String orderDesc) {
        this.orderId = orderId;
        this.productName = productName;
        this.productCurrentPrice = productCurrentPrice;
        this.count = count;
        this.orderDesc = orderDesc;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductName() {
        return productName;
    }

    public float getProductCurrentPrice() {
        return productCurrentPrice;
    }

    public int getCount() {
        return count;
    }

    public String getOrderDesc() {
        return orderDesc;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }
}
