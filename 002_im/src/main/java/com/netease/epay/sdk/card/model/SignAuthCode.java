package com.netease.epay.sdk.card.model;

/**
 * The answer to an add-card SMS request: the charge the code belongs to.
 */
public class SignAuthCode {
    public String chargeId;
    public String smsAttach;
}
