package com.netease.epay.sdk.pay.model;

import android.text.TextUtils;

import java.util.List;

/**
 * An order another wallet account may pay: the order, the accounts related to the payer and the
 * one the server has chosen.
 */
public class SwitchAccountOrderDetail {
    public OrderDto orderDto;
    public List<RelatedAccount> payAccounts;
    public String selectedPayAccountId;
    public String loginUrl;
    public String maskedOrderAccountId;
    public String switchPayNote;

    /** The related account the server chose, or null when it names none of them. */
    public RelatedAccount getSelectedAccount() {
        if (payAccounts != null) {
            for (RelatedAccount account : payAccounts) {
                if (TextUtils.equals(account.payAccountId, selectedPayAccountId)) {
                    return account;
                }
            }
        }
        return null;
    }

    public static class OrderDto {
        public String orderId;
        public boolean isGateOrder;
        public String payeeNameNote;
        public String orderAmount;
        public String goodsName;
    }

    public static class RelatedAccount {
        public String payAccountId;
        public String maskedPayAccountId;
        public boolean canDelete;
        public String loginUrl;
        public boolean loginValid;

        /** Whether the account's login is still valid; otherwise it must log in on loginUrl first. */
        public boolean isValid() {
            return loginValid;
        }
    }
}
