package com.netease.epay.sdk.pay;

import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.pay.model.HomeData;
import com.netease.epay.sdk.pay.model.SwitchAccountOrderDetail;

/**
 * The cashier's state for the order being paid.
 */
public class PayData {
    public static String orderId;
    /** The order a merchant-wallet sub-order was opened for. */
    public static String mainOrderId;
    public static HomeData homeData;
    public static IPayChooser selectedPayMethod;
    public static boolean pwdFreeDisabled;
    public static boolean pwdFreeAllowed;
    public static boolean pwdFreeSupported;
    public static boolean pwdFreeOpened;
    public static SwitchAccountOrderDetail switchAccountOrderDetail;
    public static SwitchAccountOrderDetail.RelatedAccount selectedAccount;
}
