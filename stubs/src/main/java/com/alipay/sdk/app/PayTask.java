package com.alipay.sdk.app;

import android.app.Activity;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the wallet-pay SDK's PayTask (com.alipay.sdk.app). There is no wallet here: a
 * trade is paid only when a test has called markPaid with its out_trade_no; any other order
 * string answers resultStatus 6001 (the user left without paying).
 */
public class PayTask {

    private static final Set<String> paidTrades = ConcurrentHashMap.newKeySet();
    private static final Pattern TRADE_NO = Pattern.compile("out_trade_no=\"?([^\"&]+)");

    public PayTask(Activity activity) {
    }

    /** A test's own call: the wallet user pays this trade. */
    public static void markPaid(String tradeNo) {
        paidTrades.add(tradeNo);
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        Matcher m = TRADE_NO.matcher(orderInfo == null ? "" : orderInfo);
        if (m.find() && paidTrades.contains(m.group(1))) {
            return "resultStatus={9000};result={out_trade_no=\"" + m.group(1) + "\"&success=\"true\"};memo={}";
        }
        return "resultStatus={6001};result={};memo={用户中途取消}";
    }
}
