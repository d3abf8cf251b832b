/*
 * Turns a short password entered on PasswordPayFragment into a paypwd challenge. onPasswordEntered
 * digests it with DigestUtil.encode. sendShortPwdChallenge then wraps it with the encoding factor,
 * the order scene and, for card payments, the card's quick-pay id, before passing it to the page's
 * sendChallenge.
 */
package com.netease.epay.sdk.pay.paypwd;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.pay.PayData;
import com.netease.epay.sdk.pay.ui.PasswordPayFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortPwdChallengeHandler implements PasswordPayFragment.PasswordEnteredListener{

    private PasswordPayFragment pwdPage;

    public ShortPwdChallengeHandler(PasswordPayFragment pwdPage){
        this.pwdPage = pwdPage;
    }

    private void sendShortPwdChallenge(String encodePwd) {
        JSONObject param = new JSONObject();
        try {
            // Wallet and other non-card methods send no quickPayId.
            if (PayData.selectedPayMethod instanceof Card) {
                param.put("quickPayId", ((Card) PayData.selectedPayMethod).getBankQuickPayId());
            }
            param.put("challengeType", "paypwd");
            // The factor from LogicUtil.getFactor travels alongside the digested password.
            param.put("shortPwdEncodeFactor", LogicUtil.getFactor());
            param.put("validContent", encodePwd);
            param.put("hasShortPwd", true);
            param.put("scene", "order");

            pwdPage.sendChallenge(param);

        } catch (JSONException e) {
            // On a JSON error the challenge is not sent, and only the stack trace is printed.
            e.printStackTrace();
        }
    }

    @Override
    public void onPasswordEntered(String pwd) {
        String encodedPwd = DigestUtil.encode(pwd);
        sendShortPwdChallenge(encodedPwd);
    }



}
