package com.dralato.release.model;

/** Stand-in for the release SDK's order the game asks to pay: money in cents (text), product, count, the game's order id. */
public class GamePayInfo {
    private String money;
    private int productCount;
    private String productName;
    private String productId;
    private String extInfo;
    private String notifyUrl;
    private String cpOrderId;
    private String sign;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public int getProductCount() {
        return productCount;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
