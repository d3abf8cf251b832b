package com.netease.ntunisdk.base;

/** Stand-in (UniSDK base): the order, with its status, the channel reports with checkOrderDone. */
public interface OnOrderCheckListener {
    void orderCheckDone(OrderInfo orderInfo);
}
