package com.netease.epay.sdk.pay;

import android.text.TextUtils;

import com.netease.epay.sdk.pay.model.HomeData;

import java.math.BigDecimal;

/**
 * Amounts and discounts of the order, from the cashier's home data.
 */
public class PayConstants {

    /**
     * The amount to pay: the order amount, less the discount the server applied unless
     * original is true.
     */
    public static BigDecimal getNewDiscountAmount(boolean original) {
        HomeData data = PayData.homeData;
        if (data == null || TextUtils.isEmpty(data.orderAmount)) {
            return BigDecimal.ZERO;
        }
        BigDecimal amount = new BigDecimal(data.orderAmount);
        if (!original && !TextUtils.isEmpty(data.discountAmount)) {
            amount = amount.subtract(new BigDecimal(data.discountAmount));
        }
        return amount;
    }

    public static String getSelectedRedPaperId() {
        return PayData.homeData == null ? null : PayData.homeData.redPaperId;
    }

    public static String getSelectedVoucherId() {
        return PayData.homeData == null ? null : PayData.homeData.voucherId;
    }

    public static String getSelectedPromotionId() {
        return PayData.homeData == null ? null : PayData.homeData.promotionId;
    }
}
