/*
 * A bound bank card as one pay method choice: its title joins the bank name, the card kind and the
 * last digits, and an unusable card shows its reason as the description.
 */
package com.netease.epay.sdk.base.model;

import com.netease.epay.sdk.base.core.BaseConstants;

/**
 * A bank card bound to the wallet account.
 */
public class Card implements IPayChooser {
    public String quickPayId;
    public String bankId;
    public String bankName;
    public String cardType;
    public String cardNoTail;
    public boolean bankSend;
    public String isBankSendLimitAmount;
    public boolean usable = true;
    public String unusableDesp;

    /**
     * Any cardType but CARD_TYPE_CREDIT, null included, gives the debit card word.
     */
    public static String getCardDesFromCardType(String cardType) {
        return BaseConstants.CARD_TYPE_CREDIT.equals(cardType) ? "信用卡" : "储蓄卡";
    }

    /** True when the bank itself sends the pay's SMS code. */
    public boolean isBankSend() {
        return bankSend;
    }

    public String getBankQuickPayId() {
        return quickPayId;
    }

    @Override
    public String getBankId() {
        return bankId;
    }

    @Override
    public String getDesp() {
        // A usable card has no description line, since this returns null while usable.
        return usable ? null : unusableDesp;
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public String getTitle() {
        // For example, bankName "A银行", a credit cardType and tail "1234" give "A银行信用卡(1234)".
        return bankName + getCardDesFromCardType(cardType) + "(" + cardNoTail + ")";
    }

    @Override
    public boolean isUsable() {
        return usable;
    }
}
