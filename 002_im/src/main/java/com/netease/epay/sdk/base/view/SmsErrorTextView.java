package com.netease.epay.sdk.base.view;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * "Code not received?": a click explains where the code comes from (the bank, or the wallet).
 */
public class SmsErrorTextView extends TextView {
    private boolean isBankSend;

    public SmsErrorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsBankSend(boolean isBankSend) {
        this.isBankSend = isBankSend;
    }

    public void onClick(View v) {
        new AlertDialog.Builder(getContext())
                .setMessage(isBankSend ? "验证码由银行发送到银行预留手机号，请确认手机号正确后重新获取"
                        : "验证码已发送到钱包绑定手机号，请稍后重新获取")
                .setPositiveButton("知道了", null)
                .show();
    }
}
