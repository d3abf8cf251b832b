/*
 * Carries one pay gate response: goods, order id, pay types, activities, vouchers, feedback urls,
 * voucher count, result code and remark. Each value is stored exactly as given and returned
 * unchanged, so a list passed to a setter is the same list the getter later returns.
 */
package im.yixin.paysdk.paygate.meta;

import java.util.List;

/**
 * Holder for the pay-gate data, filled only through setters; nothing here checks fields except
 * isValid.
 */
public class GateInfo {

    /**
     * The result code as set. isValid does not look at it, so a valid object can still carry any
     * code.
     */
    private int code;

    private PayGoods goods;

    private String orderId;

    /**
     * Kept by reference, so changes the caller makes to the list afterwards show through
     * getPayTypes and isValid.
     */
    private List<PayType> payTypes;

    private String remark;

    private List<PayActivity> activities;

    private List<Voucher> vouchers;

    private String feedBackUrl;

    private String feedBackRechargeUrl;

    /**
     * Set separately from vouchers. Nothing here keeps it equal to the size of the vouchers list.
     */
    private int voucherNumber;

    public PayGoods getGoods() {
        return goods;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setGoods(PayGoods goods) {
        this.goods = goods;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPayTypes(List<PayType> payTypes) {
        this.payTypes = payTypes;
    }

    public List<PayType> getPayTypes() {
        return payTypes;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setActivities(List<PayActivity> activities) {
        this.activities = activities;
    }

    public List<PayActivity> getActivities() {
        return activities;
    }

    public void setVouchers(List<Voucher> vouchers) {
        this.vouchers = vouchers;
    }

    public String getOrderId() {
        return orderId;
    }

    public List<Voucher> getVouchers() {
        return vouchers;
    }

    public String getFeedBackUrl() {
        return feedBackUrl;
    }

    public void setFeedBackUrl(String feedBackUrl) {
        this.feedBackUrl = feedBackUrl;
    }

    public String getFeedBackRechargeUrl() {
        return feedBackRechargeUrl;
    }

    public void setFeedBackRechargeUrl(String feedBackRechargeUrl) {
        this.feedBackRechargeUrl = feedBackRechargeUrl;
    }

    public int getVoucherNumber() {
        return voucherNumber;
    }

    public void setVoucherNumber(int voucherNumber) {
        this.voucherNumber = voucherNumber;
    }

    /**
     * Valid needs goods and at least one pay type. Code, order id, remark, activities, vouchers
     * and the feedback urls may all be null.
     */
    public boolean isValid() {
        // For example, goods with a null or empty payTypes list gives false, and goods with one
        // pay type gives true. The size check runs only after the null check passes.
        return goods != null && payTypes != null && payTypes.size() > 0;
    }

    public int getCode() {
        return code;
    }

    public String getRemark() {
        return remark;
    }
}
