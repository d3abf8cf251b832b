/*
 * Confirm page with an SMS-code field and a get-code button. The button asks the server to send a
 * code for the chosen card. Pay sends the typed code as an SMS challenge through
 * PayBaseFragment.sendChallenge, which clears the field on a wrong-code reply. quickPayId ties
 * both requests to the same card.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseConstants;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayData;
import com.netease.epay.sdk.pay.R;

import org.json.JSONObject;

/**
 * Pays by an SMS code sent to the card's phone (or the account's, paying from the balance).
 */
public class PayVerifyFragment extends PayBaseFragment {
    private EditText smsInput;

    public static PayVerifyFragment newInstance() {
        return new PayVerifyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflateConfirmPage(inflater, true, true);
        smsInput = root.findViewById(R.id.et_pay_input);
        smsInput.setHint("短信验证码");
        return root;
    }

    /**
     * Gives the chosen card's quick-pay id, or null for any method that is not a Card, such as the
     * balance.
     */
    private String quickPayId() {
        return PayData.selectedPayMethod instanceof Card ? ((Card) PayData.selectedPayMethod).getBankQuickPayId() : null;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btnSendSms) {
            // The send-code request is JsonBuilder's object plus quickPayId. A success only shows
            // a toast, and the pay button works whether or not a code was sent.
            JSONObject params = new JsonBuilder().build();
            LogicUtil.jsonPut(params, "quickPayId", quickPayId());
            HttpClient.startRequest(BaseConstants.SEND_AUTH_CODE, params, false, getActivity(), new NetCallback() {
                @Override
                public void success(FragmentActivity activity, Object o) {
                    ToastUtil.show(activity, "验证码已发送");
                }
            });
        } else if (v.getId() == R.id.btnPay && !TextUtils.isEmpty(smsInput.getText())) {
            // This branch runs only when the code field is non-empty; with an empty field, pay
            // does nothing.
            JSONObject challenge = new JSONObject();
            LogicUtil.jsonPut(challenge, "challengeType", BaseConstants.RISK_TYEP_SMS);
            LogicUtil.jsonPut(challenge, BaseConstants.NET_KEY_validContent, smsInput.getText().toString());
            LogicUtil.jsonPut(challenge, "quickPayId", quickPayId());
            sendChallenge(challenge);
        }
    }

    @Override
    public void clearInput() {
        smsInput.setText("");
    }
}
