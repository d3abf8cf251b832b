package com.netease.epay.sdk.pay.model;

/**
 * The online-bank page of the chosen bank for the order.
 */
public class H5BankUrl {
    public String h5EbankUrl;
}
