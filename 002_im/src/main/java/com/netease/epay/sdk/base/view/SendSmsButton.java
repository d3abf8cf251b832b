package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The "get code" button of an SMS page; its listener sends the code.
 */
public class SendSmsButton extends Button {

    public interface ISendSmsListener {
        void sendSms();
    }

    public SendSmsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
