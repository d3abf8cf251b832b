/*
 * Offers the account balance as a pay method with no bank or label. The description only appears
 * when the balance is not usable.
 */
package com.netease.epay.sdk.pay.model;

import com.netease.epay.sdk.base.model.IPayChooser;

/**
 * The wallet account's balance as a pay method.
 */
public class BalanceInfo implements IPayChooser {
    public String balance;
    public boolean usable;

    @Override
    public String getBankId() {
        return null;
    }

    @Override
    public String getDesp() {
        return usable ? null : "余额不足";
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public String getTitle() {
        // For example, balance "12.50" shows as 账户余额(¥12.50).
        return "账户余额(¥" + balance + ")";
    }

    @Override
    public boolean isUsable() {
        return usable;
    }
}
