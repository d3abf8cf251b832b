/*
 * Confirm page with a password field. On pay, a non-empty password goes through DigestUtil.getMD5
 * and the result is given to the PaypwdChallengeHandler made in onCreateView. clearInput empties
 * the field, as PayBaseFragment.sendChallenge does on a wrong-password reply.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.paypwd.PaypwdChallengeHandler;

/**
 * Pays with the account's (long) pay password, for an account without a short password.
 */
public class PayPwdFragment extends PayBaseFragment {
    private EditText pwdInput;
    private PasswordEnteredListener callback;

    public interface PasswordEnteredListener {
        void onPasswordEntered(String pwd);
    }

    public static PayPwdFragment newInstance() {
        return new PayPwdFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflateConfirmPage(inflater, true, false);
        pwdInput = root.findViewById(R.id.et_pay_input);
        pwdInput.setHint("支付密码");
        // The handler is made with each new view and holds this fragment; onClick needs both it
        // and pwdInput, so they must be set before any click.
        callback = new PaypwdChallengeHandler(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // An empty field makes pay do nothing; only the digest, never the typed text, is passed
        // on.
        if (v.getId() == R.id.btnPay && !TextUtils.isEmpty(pwdInput.getText())) {
            callback.onPasswordEntered(DigestUtil.getMD5(pwdInput.getText().toString()));
        }
    }

    @Override
    public void clearInput() {
        pwdInput.setText("");
    }
}
