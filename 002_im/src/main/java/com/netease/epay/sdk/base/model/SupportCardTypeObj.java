package com.netease.epay.sdk.base.model;

/**
 * A bank the wallet can bind cards of.
 */
public class SupportCardTypeObj {
    public String bankId;
    public String bankName;
}
