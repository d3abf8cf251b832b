package com.netease.epay.sdk.base.model;

import java.util.List;

/**
 * What a bank's pay gate asks when a card of it is added: the card's CVV2 or not, and the
 * agreements to sign.
 */
public class BankPayGateInfo {
    public PayGateInfo payGateInfo;
    public List<SignAgreementInfo> signAgreementInfos;

    public static class PayGateInfo {
        public boolean isNeedCvv2;
    }

    public static class SignAgreementInfo {
        public String title;
        public String url;
    }
}
