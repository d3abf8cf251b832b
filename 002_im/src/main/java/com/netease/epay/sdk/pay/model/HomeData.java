/*
 * The cashier's parsed home data. PayController copies the account and password-free flags into
 * BaseData and PayData, and PayConstants reads the amounts and selected discount ids from it. The
 * balance, cards and online banks each act as an IPayChooser.
 */
package com.netease.epay.sdk.pay.model;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;

import java.util.List;

/**
 * The cashier's data for the order: the account, its pay methods and the amount to pay.
 */
public class HomeData {
    public boolean hasShortPwd;
    public String accountState;
    public String userName;
    /**
     * Amounts are decimal strings. PayConstants subtracts discountAmount from orderAmount, so
     * "100.00" less "5.00" gives 95.00.
     */
    public String orderAmount;
    public String discountAmount;
    public String redPaperId;
    public String voucherId;
    public String promotionId;
    public BalanceInfo balanceInfo;
    /**
     * PayController matches the requested quickPayId against these cards.
     */
    public List<Card> cards;
    public EbankInfo ebankInfo;
    public boolean pwdFreeDisabled;
    public boolean pwdFreeAllowed;
    public boolean pwdFreeSupported;
    public boolean pwdFreeOpened;

    public static class EbankInfo {
        public List<Ebank> ebanks;

        /** A bank whose own online-bank page pays the order. */
        public static class Ebank implements IPayChooser {
            public String bankId;
            public String bankName;

            @Override
            public String getBankId() {
                return bankId;
            }

            @Override
            public String getDesp() {
                return null;
            }

            @Override
            public String getLabel() {
                return "网银";
            }

            @Override
            public String getTitle() {
                return bankName;
            }

            @Override
            public boolean isUsable() {
                // An online bank is always offered as usable, and every bank is labelled 网银.
                return true;
            }
        }
    }
}
