/*
 * Holds an order's total, parsed from a price string, and the amount actually paid, and turns them
 * into display text with at most two decimals for the paid sum and the discount. A paid amount of
 * 0 counts as unset, so the paid text falls back to the total.
 */
package im.yixin.paysdk.paygate.adapter;

import im.yixin.paysdk.paygate.meta.PayGoods;
import im.yixin.util.YXLog;

import java.text.DecimalFormat;

public class AmountItem extends PayItemGroup<PayItem> {

    private double paidAmount;
    private PayGoods orderInfo;
    private double totalAmount;

    public AmountItem(String title, String price, PayGoods orderInfo) {
        super(PayGateAdapter.TYPE_AMOUNT, title);
        this.orderInfo = orderInfo;
        try {
            totalAmount = Double.parseDouble(price);

        } catch (Exception e) {
            // an unparsable price leaves the total at zero
        }
    }

    public void setPaidAmount(double actualAmount) {
        this.paidAmount = actualAmount;
    }

    public String getPaidText() {
        DecimalFormat df = new DecimalFormat("#.##");
        // For example, a total of 10 and a paid amount of 7.5 give "7.5" here and "2.5" from
        // getDiscountText; while the paid amount is still 0, this shows "10".
        return paidAmount == 0 ? df.format(totalAmount) : df.format(paidAmount);
    }

    @Override
    public int getViewType() {
        return 1;
    }

    public double getDiscountValue() {
        return totalAmount - paidAmount;
    }

    public String getDiscountText() {
        DecimalFormat df = new DecimalFormat("#.##");
        YXLog.d(AmountItem.class, "getDiscount amount:" + totalAmount + ", actual:" + paidAmount);
        return df.format(totalAmount - paidAmount);
    }

    public void applyFullPrice() {
        // Unlike the constructor, this parse is not guarded, so an unparsable goods amount throws.
        setPaidAmount(Double.parseDouble(orderInfo.getGoodsAmount()));
    }

    public String getPrice() {
        return orderInfo.getGoodsAmount();
    }

    public String getOrderId() {
        return orderInfo.getTradeSerialId();
    }
}
