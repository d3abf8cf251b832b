package com.netease.epay.sdk.base.model;

/**
 * One way to pay the order, as the pay method list shows it.
 */
public interface IPayChooser {
    String getBankId();

    String getDesp();

    String getLabel();

    String getTitle();

    boolean isUsable();
}
