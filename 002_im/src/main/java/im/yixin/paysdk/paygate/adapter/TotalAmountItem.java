/*
 * Header item for the pay gate's total group. It holds the order, the price parsed from the price
 * text, and an actual amount that the coupon choice sets. An actual amount of zero means none has
 * been set yet. In that case the display text falls back to the price. The order id and goods
 * amount are exposed for tracking.
 */
package im.yixin.paysdk.paygate.adapter;

import im.yixin.paysdk.paygate.meta.PayGoods;
import im.yixin.util.YXLog;

import java.text.DecimalFormat;

public class TotalAmountItem extends AdapterHeader<ChildItem> {

    private double actualAmount;
    private double price;
    private PayGoods order;

    public TotalAmountItem(String label, String priceText, PayGoods order) {
        super(PayGateAdapter.TYPE_TOTAL, label);
        this.order = order;
        // If priceText does not parse, price stays 0.0.
        try {
            price = Double.parseDouble(priceText);
        } catch (Exception e) {
        }
    }

    public void setActualAmount(double actual) {
        this.actualAmount = actual;
    }

    public String getActualAmountText() {
        DecimalFormat format = new DecimalFormat("#.##");
        // Example: with price 12.5 and actual 0, this gives "12.5". With actual 9.999, the pattern
        // rounds it to "10".
        return format.format(actualAmount == 0 ? price : actualAmount);
    }

    @Override
    public int getViewType() {
        return 1;
    }

    public double getDiscount() {
        // This equals the full price while no actual amount is set.
        return price - actualAmount;
    }

    public String getDiscountText() {
        DecimalFormat format = new DecimalFormat("#.##");
        YXLog.d(TotalAmountItem.class, "getDiscount amount:" + price + ", actual:" + actualAmount);
        // Example: price 30 and actual 25.5 give "4.5".
        return format.format(price - actualAmount);
    }

    public void applyOrderAmount() {
        // Uses the order's goods amount rather than the parsed price, so a zero discount follows.
        setActualAmount(Double.parseDouble(order.getGoodsAmount()));
    }

    public String getPriceText() {
        return order.getGoodsAmount();
    }

    public String getOrderId() {
        return order.getTradeSerialId();
    }
}
