/*
 * Confirm page with no input. Paying sends a "pwdFree" challenge whose answer is the order id
 * RSA-encoded with the given public key, together with whether to open password-free pay. The
 * button text follows openPwdFree, and clearInput has nothing to clear.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.netease.epay.sdk.base.core.BaseConstants;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RSA;
import com.netease.epay.sdk.pay.PayData;
import com.netease.epay.sdk.pay.R;

import org.json.JSONObject;

/**
 * Pays without a password: the order id, encrypted with the wallet's public key, answers the
 * challenge; the first time, paying also opens password-free pay.
 */
public class PwdFreePayFragment extends PayBaseFragment {
    private String publicKey;
    private boolean openPwdFree;

    /**
     * Both values are kept in fields before any view exists; onCreateView reads openPwdFree for
     * the button text, and onClick reads both.
     */
    public static PwdFreePayFragment newInstance(String publicKey, boolean openPwdFree) {
        PwdFreePayFragment fragment = new PwdFreePayFragment();
        fragment.publicKey = publicKey;
        fragment.openPwdFree = openPwdFree;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflateConfirmPage(inflater, false, false);
        ((Button) root.findViewById(R.id.btnPay)).setText(openPwdFree ? "开通免密并支付" : "免密支付");
        return root;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btnPay) {
            // Each click builds a fresh challenge from the BaseData.orderId of that moment.
            JSONObject challenge = new JSONObject();
            LogicUtil.jsonPut(challenge, "challengeType", "pwdFree");
            LogicUtil.jsonPut(challenge, BaseConstants.NET_KEY_validContent, RSA.encode(publicKey, BaseData.orderId));
            LogicUtil.jsonPut(challenge, "openPwdFree", openPwdFree);
            // The card's quick-pay id is added only for a Card; for any other method the key is
            // left out.
            if (PayData.selectedPayMethod instanceof Card) {
                LogicUtil.jsonPut(challenge, "quickPayId", ((Card) PayData.selectedPayMethod).getBankQuickPayId());
            }
            sendChallenge(challenge);
        }
    }

    @Override
    public void clearInput() {
    }
}
