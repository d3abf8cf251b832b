package com.netease.epay.sdk.pay.model;

/**
 * The order's state as the wallet server knows it.
 */
public class QueryOrderInfo {
    public String orderStatus;

    public boolean isPaySuccess() {
        return "PAID".equals(orderStatus);
    }
}
