/*
 * Turns a full pay password entered on PayPwdFragment into a paypwd challenge for the order scene
 * and hands it back to that page to send.
 */
package com.netease.epay.sdk.pay.paypwd;

import com.netease.epay.sdk.pay.ui.PayPwdFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class PaypwdChallengeHandler implements PayPwdFragment.PasswordEnteredListener{

    private PayPwdFragment pwdPage;

    public PaypwdChallengeHandler(PayPwdFragment pwdPage){
        this.pwdPage = pwdPage;
    }

    @Override
    public void onPasswordEntered(String pwd) {
        JSONObject params = new JSONObject();
        try {
            params.put("challengeType", "paypwd");
            params.put("validContent", pwd);
            // validContent holds the password as entered, unlike the short-password handler, which
            // digests it first. hasShortPwd is false here, and a JSON error skips sending.
            params.put("hasShortPwd", false);
            params.put("scene", "order");

            pwdPage.sendChallenge(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
