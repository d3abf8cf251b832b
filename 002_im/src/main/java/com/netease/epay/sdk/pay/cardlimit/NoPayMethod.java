package com.netease.epay.sdk.pay.cardlimit;

import com.netease.epay.sdk.pay.checkout.NullPayChooser;

/**
 * No pay method chosen yet: the cashier asks the user to choose one.
 */
public class NoPayMethod extends NullPayChooser {

    public static NoPayMethod newInstance() {
        return new NoPayMethod();
    }

    @Override
    public String getBankId() {
        return null;
    }

    @Override
    public String getDesp() {
        return null;
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public boolean isUsable() {
        return false;
    }
}
