package im.yixin.paysdk.paygate.meta;

import java.util.List;

/**
 * Holder for the pay-gate data, filled only through setters; nothing here checks fields except
 * isValid.
 */
public class PayInfo {

    private int code;

    private PayGoods goods;

    private String orderId;

    private List<PayType> payTypes;

    private String remark;

    private List<PayActivity> activities;

    private List<Voucher> prizes;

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

    public void setPrizes(List<Voucher> prizes) {
        this.prizes = prizes;
    }

    public String getOrderId() {
        return orderId;
    }

    public List<Voucher> getPrizes() {
        return prizes;
    }

    /**
     * Valid needs goods and at least one pay type. Code, order id, remark, activities and prizes
     * may all be null.
     */
    public boolean isValid() {
        return goods != null && payTypes != null && payTypes.size() > 0;
    }

    public int getCode() {
        return code;
    }

    public String getRemark() {
        return remark;
    }
}
