package com.netease.epay.sdk.pay.model;

/**
 * The sub-order the wallet opened for the part of an order the merchant's wallet pays.
 */
public class CombinationEpayOrder {
    public String merchantWalletSubOrderId;
}
