/*
 * Holds three text values for an order request: a coupon id, a coin count and the amount actually
 * paid. Each is set and read through plain accessors, with no validation or parsing.
 */
package im.yixin.sdk.services.bean;

public class CreatOrderJson {

    /**
     * 优惠券id couponId
     */
    private String couponId;

    /**
     * 佣兽币数量 ptbNum
     */
    private String ptbNum;

    /**
     * 实付金额 factPayMoney
     */
    private String factPayMoney;

    /**
     * Returns the stored value as it is, so it can be null, while the other two getters turn null
     * into the empty string.
     */
    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public String getPtbNum() {
        if (ptbNum == null) {
            return "";
        } else {
            return ptbNum;
        }
    }

    public void setPtbNum(String ptbNum) {
        this.ptbNum = ptbNum;
    }

    public String getFactPayMoney() {
        if (factPayMoney == null) {
            return "";
        } else {
            return factPayMoney;
        }
    }

    public void setFactPayMoney(String factPayMoney) {
        this.factPayMoney = factPayMoney;
    }
}
