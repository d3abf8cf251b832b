/*
 * Parses the payment gateway's voucher JSON into Voucher objects and serves them to the pay list
 * adapter as ChildItem rows. parseListFromObject takes the "voucherList" array, parseList walks
 * it, and parseVoucher copies each present key into a new instance through its setters. The
 * display getters then derive text from the parsed numbers. getDeductionText subtracts the actual
 * amount from the total, and getDiscountMessage wraps that in a label. getDisableReasonText joins
 * the disable reasons into one bullet list and caches it in a field on first use.
 */
package im.yixin.paysdk.paygate.meta;

import android.text.TextUtils;

import im.yixin.common.util.JsonUtil;
import im.yixin.common.util.ListUtil;
import im.yixin.paysdk.paygate.adapter.ChildItem;
import im.yixin.paysdk.paygate.adapter.TotalAmountItem;
import im.yixin.util.YXLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc: 优惠券相关数据解析
 */
public class Voucher implements ChildItem {

    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_SPECIAL = 2;

    /**
     * 优惠券类型
     */
    private Integer voucherType;

    /**
     * 折扣
     */
    private double discountRate;

    /**
     * 折扣上限
     */
    private double discountCeiling;

    /**
     * 满减
     */
    private double fullReduction;

    /**
     * 优惠金额
     */
    private double discountAmount;

    /**
     * 优惠券截止时间
     */
    private Long deadLineTime;

    /**
     * 优惠券名称
     */
    private String payVoucherName;

    /**
     * 是否可用
     */
    private boolean enabled;

    /**
     * 实际支付金额
     */
    private Double actualAmount;

    /**
     * 支付总额
     */
    private double amount;

    /**
     * 优惠券id
     */
    private String voucherId;

    /**
     * 优惠券 error msg
     */
    private String errorMsg;

    /**
     * 不可用的原因
     */
    private List<String> disableReasons;

    /**
     * 是否是红包
     */
    private boolean red;

    /**
     * 是否可用
     */
    private boolean available;

    /**
     * 不可用列表的原因拼接字符串
     */
    private String disableReasonText;

    /**
     * 是否是最优优惠券
     */
    private boolean optimal = false;

    /**
     * Returns null, not an empty list, when the array is null or empty, so callers must
     * null-check. Entries that parseVoucher rejects are skipped. A JSONException while reading an
     * element discards the whole list and also yields null.
     */
    public static List<Voucher> parseList(JSONArray data) {
        if (data == null || data.length() == 0) {
            return null;
        }

        List<Voucher> vouchers = new ArrayList<>();
        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject temp = (JSONObject) data.get(i);
                Voucher voucher = parseVoucher(temp);
                if (voucher != null) {
                    YXLog.d(Voucher.class, "voucher : " + voucher.toString());
                    vouchers.add(voucher);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return vouchers;
    }

    /**
     * Yields null when "voucherList" is missing or is not an array, the same result parseList
     * gives for an empty array.
     */
    public static List<Voucher> parseListFromObject(JSONObject object) {
        try {
            return parseList(object.getJSONArray("voucherList"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Each key is copied only when JsonUtil.hasNonNullValue accepts it, so absent fields keep
     * their defaults: 0 for the doubles, false for the flags, null for the boxed and string
     * fields. A null actualAmount matters because getActualAmount then derives it from amount and
     * discountAmount. Any JSONException from a getter, such as a non-numeric amount, drops the
     * whole voucher by returning null, and parseList then skips it.
     */
    private static Voucher parseVoucher(JSONObject jo) {
        if (jo == null) {
            return null;
        }
        try {
            Voucher voucher = new Voucher();

            if (JsonUtil.hasNonNullValue(jo, "actualAmount")) {
                voucher.setActualAmount(jo.getDouble("actualAmount"));
            }

            if (JsonUtil.hasNonNullValue(jo, "amount")) {
                voucher.setAmount(jo.getDouble("amount"));
            }

            if (JsonUtil.hasNonNullValue(jo, "deadLineTime")) {
                voucher.setDeadLineTime(jo.getLong("deadLineTime"));
            }

            if (JsonUtil.hasNonNullValue(jo, "discountAmount")) {
                voucher.setDiscountAmount(jo.getDouble("discountAmount"));
            }

            if (JsonUtil.hasNonNullValue(jo, "discountCeiling")) {
                voucher.setDiscountCeiling(jo.getDouble("discountCeiling"));
            }

            if (JsonUtil.hasNonNullValue(jo, "discountRate")) {
                voucher.setDiscountRate(jo.getDouble("discountRate"));
            }

            if (JsonUtil.hasNonNullValue(jo, "enabled")) {
                voucher.setEnabled(jo.getBoolean("enabled"));
            }

            if (JsonUtil.hasNonNullValue(jo, "fullReduction")) {
                voucher.setFullReduction(jo.getDouble("fullReduction"));
            }

            if (JsonUtil.hasNonNullValue(jo, "payVoucherName")) {
                voucher.setPayVoucherName(jo.getString("payVoucherName"));
            }

            if (JsonUtil.hasNonNullValue(jo, "voucherId")) {
                voucher.setVoucherId(jo.getString("voucherId"));
            }

            if (JsonUtil.hasNonNullValue(jo, "voucherType")) {
                voucher.setVoucherType(jo.getInt("voucherType"));
            }

            if (JsonUtil.hasNonNullValue(jo, "errorMsg")) {
                voucher.setErrorMsg(jo.getString("errorMsg"));
            }

            if (JsonUtil.hasNonNullValue(jo, "disableReasonList")) {
                voucher.setDisableReasons(JsonUtil.toList(jo.getJSONArray("disableReasonList")));
            }

            if (JsonUtil.hasNonNullValue(jo, "disableReasonList")) {
                voucher.setDisableReasons(JsonUtil.toList(jo.getJSONArray("disableReasonList")));
            }
            if (JsonUtil.hasNonNullValue(jo, "red")) {
                voucher.setRed(jo.getBoolean("red"));
            }
            if (JsonUtil.hasNonNullValue(jo, "optimal")) {
                voucher.setOptimal(jo.getBoolean("optimal"));
            }
            return voucher;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 拼接优惠券列表的解析不可用的原因
     */
    private String joinDisableReasons(List<String> disableReasons) {
        // A null or empty list gives "" here, but getDisableReasonText only calls this with a
        // non-empty list.
        if (ListUtil.isEmpty(disableReasons)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int size = disableReasons.size();
        // Each reason gets a "· " bullet, and lines are joined by newlines with none after the
        // last, so ["a", "b"] becomes "· a\n· b".
        for (int i = 0; i < size; i++) {
            sb.append("· ");
            sb.append(disableReasons.get(i));

            //最后一条不需要换行显示
            if (i != size - 1) {
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    public void setDiscountRate(double discountRate) {
        this.discountRate = discountRate;
    }

    public void setActualAmount(Double actualAmount) {
        this.actualAmount = actualAmount;
    }

    public void setVoucherType(Integer voucherType) {
        this.voucherType = voucherType;
    }

    public void setDeadLineTime(Long deadLineTime) {
        this.deadLineTime = deadLineTime;
    }

    public void setPayVoucherName(String payVoucherName) {
        this.payVoucherName = payVoucherName;
    }

    public void setDisableReasons(List<String> disableReasons) {
        this.disableReasons = disableReasons;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isSelectable() {
        // The row is selectable exactly when the parsed "enabled" flag is true; the separate
        // available field set by setAvailable plays no part here.
        return isEnabled();
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    public void setDiscountCeiling(double discountCeiling) {
        this.discountCeiling = discountCeiling;
    }

    public void setVoucherId(String voucherId) {
        this.voucherId = voucherId;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    @Override
    public String getTitle() {
        // The row title is the voucher name, and getSubtitle supplies none.
        return this.getPayVoucherName();
    }

    public void setFullReduction(double fullReduction) {
        this.fullReduction = fullReduction;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setRed(boolean red) {
        this.red = red;
    }


    /**
     * 已抵扣金额的提示文字
     */
    @Override
    public String getDiscountMessage() {
        // With a deduction text of "12.5" this yields "已抵扣￥12.5元".
        return String.format("已抵扣￥%s元", getDeductionText());
    }

    public void setDiscountAmount(double discountAmount) {
        this.discountAmount = discountAmount;
    }

    public void setOptimal(boolean optimal) {
        this.optimal = optimal;
    }

    public Integer getVoucherType() {
        return voucherType;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getDiscountRate() {
        return discountRate;
    }

    public String getDiscountRateText() {
        // The "#.##" pattern keeps at most two decimals and drops trailing zeros, so 8.5 shows as
        // "8.5" and 9.0 as "9".
        return new DecimalFormat("#.##").format(getDiscountRate());
    }

    @Override
    public int getViewType() {
        return 2;
    }

    public double getDiscountCeiling() {
        return discountCeiling;
    }

    public double getFullReduction() {
        return fullReduction;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    public Long getDeadLineTime() {
        return deadLineTime;
    }

    public String getPayVoucherName() {
        return payVoucherName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Without an actualAmount in the JSON, the amount less the discount.
     */
    public Double getActualAmount() {
        return actualAmount != null ? actualAmount : amount - discountAmount;
    }

    public double getAmount() {
        return amount;
    }

    public String getVoucherId() {
        return voucherId;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public List<String> getDisableReasons() {
        return disableReasons;
    }

    public String getDisableReasonText() {
        // The joined text is computed once and kept in disableReasonText, so a later
        // setDisableReasons does not refresh a non-empty cached value. With no reasons the field
        // stays unset and null is returned, not "".
        if (TextUtils.isEmpty(disableReasonText) && !ListUtil.isEmpty(disableReasons)) {
            disableReasonText = joinDisableReasons(disableReasons);
        }
        return disableReasonText;
    }

    public boolean isAvailable() {
        return available;
    }

    @Override
    public String toString() {
        // Lists the parsed fields for the debug log in parseList; red, optimal, available and the
        // disable reasons are not included.
        return "Voucher{" + "voucherType=" + voucherType + ", discountRate=" + discountRate + ", discountCeiling=" + discountCeiling + ", fullReduction=" + fullReduction + ", discountAmount=" + discountAmount + ", deadLineTime=" + deadLineTime + ", payVoucherName='" + payVoucherName + '\'' + ", enabled=" + enabled + ", actualAmount=" + actualAmount + ", amount=" + amount + ", voucherId='" + voucherId + '\'' + ", errorMsg='" + errorMsg + '\'' + '}';
    }

    public boolean isRed() {
        return red;
    }

    public boolean isOptimal() {
        return optimal;
    }


    /**
     * 返回抵扣文字，保留两位小数点数
     */
    public String getDeductionText() {
        // The deduction is the total minus getActualAmount, so it equals discountAmount when no
        // actualAmount was parsed. For example, amount 100 and actualAmount 87.456 give 12.543999…
        // after double subtraction, which "#.##" formats as "12.54". Amount 100 with actualAmount
        // 90 gives "10".
        DecimalFormat df = new DecimalFormat("#.##");
        double amount = getAmount();
        // actual is built only for the debug log line; the returned value recomputes the
        // subtraction.
        String actual = String.valueOf(getActualAmount());
        YXLog.d(TotalAmountItem.class, "getDiscount amount:" + amount + ", actual:" + actual);
        return df.format(getAmount() - getActualAmount());
    }
}
