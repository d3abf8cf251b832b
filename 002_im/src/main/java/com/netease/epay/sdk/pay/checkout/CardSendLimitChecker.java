/*
 * Decides from a card's bankSend limit fields whether bankSend applies, returning 0 for a null
 * card, 1 for yes and 2 for no.
 */
package com.netease.epay.sdk.pay.checkout;

import android.text.TextUtils;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.pay.PayConstants;

import java.math.BigDecimal;

/**
 * Desc: 校验该卡的 bankSend 限额条件
 */

public class CardSendLimitChecker {

    /**
     * 限额校验
     * @return 0：参数错误  1：可以 2：不可以
     */
    public static int checkSendLimit(Card card) {
        if (card == null) {
            return 0;
        }
        // 无限额字段时按 isBankSend 判断
        if (TextUtils.isEmpty(card.isBankSendLimitAmount) || "null".equals(card.isBankSendLimitAmount)) {
            if (card.isBankSend()) {
                return 1;
            }
        } else {
            BigDecimal sendLimit = new BigDecimal(card.isBankSendLimitAmount);
            BigDecimal amt = PayConstants.getNewDiscountAmount(false);
            // With a limit of 100, an amount of 50 gives 2, while 100 or 150 gives 1.
            if (amt.compareTo(sendLimit) < 0) {
                return 2;
            }
            return 1;
        }
        return 2;
    }

}
