/*
 * Turns the selected card into a send-limit type code; PayingPageLauncher sends type 1 straight to
 * the verification page.
 */
package com.netease.epay.sdk.pay.cardlimit;

import android.text.TextUtils;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.pay.PayConstants;

import java.math.BigDecimal;

public class CardLimitUtil {
    //0 卡为空；否则按银行发送限额或 isBankSend 返回 1 或 2
    public static int getSendLimitType(Card selectedCard) {
        if (selectedCard == null) return 0;
        if (TextUtils.isEmpty(selectedCard.isBankSendLimitAmount) || "null".equals(selectedCard.isBankSendLimitAmount)) {
            return selectedCard.isBankSend() ? 1 : 2;
        }
        BigDecimal bankSendLimitAmount = new BigDecimal(selectedCard.isBankSendLimitAmount);
        // With a limit of 100, a discount amount of 150 or 100 gives 1 and 50 gives 2. A limit
        // string that BigDecimal cannot parse throws NumberFormatException.
        return PayConstants.getNewDiscountAmount(false).compareTo(bankSendLimitAmount) >= 0 ? 1 : 2;
    }
}
