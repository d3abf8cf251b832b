package com.netease.epay.sdk.card.model;

import com.netease.epay.sdk.base.model.SupportBanks;

import java.util.List;

/**
 * The wallet's reading of a card number: its bank and type, and the banks of that type it
 * supports (to correct the bank).
 */
public class CardInfo {
    public String bankId;
    public String bankName;
    public String cardType;
    public List<SupportBanks> supportBanks;
}
