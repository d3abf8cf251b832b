/*
 * Returns every PayData field to null or false. PayController calls it at start and when a flow
 * without a callback ends.
 */
package com.netease.epay.sdk.pay;

public class PayState {
    /** Forgets the cashier's state of the last order. */
    public static void reset() {
        PayData.orderId = null;
        PayData.mainOrderId = null;
        PayData.homeData = null;
        PayData.selectedPayMethod = null;
        PayData.pwdFreeDisabled = false;
        PayData.pwdFreeAllowed = false;
        PayData.pwdFreeSupported = false;
        PayData.pwdFreeOpened = false;
        PayData.switchAccountOrderDetail = null;
        PayData.selectedAccount = null;
    }
}
