/*
 * One bank of ChooseCardBankFragment's choose-mode list, read from JSON.
 */
package com.netease.epay.sdk.base.model;

public class SupportBanks {
    public String cardType;
    public String bankId;
    public String bankName;
}
