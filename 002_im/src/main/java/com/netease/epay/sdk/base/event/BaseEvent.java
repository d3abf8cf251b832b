/*
 * Carries a result code and message from a page to its controller, built directly, from an
 * ErrorCode.CUSTOM_CODE or from a server answer, with or without the page attached; isSuccess
 * compares the code with the success string.
 */
package com.netease.epay.sdk.base.event;

import android.support.v4.app.FragmentActivity;

import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ErrorCode;

/**
 * What a page hands its controller: a result code ("000000" is success), its message and the page.
 */
public class BaseEvent {
    public String code;
    public String msg;
    public FragmentActivity activity;

    public BaseEvent(String code, String msg) {
        this(code, msg, null);
    }

    public BaseEvent(String code, String msg, FragmentActivity activity) {
        this.code = code;
        this.msg = msg;
        this.activity = activity;
    }

    public BaseEvent(ErrorCode.CUSTOM_CODE customCode) {
        this(customCode, null);
    }

    public BaseEvent(ErrorCode.CUSTOM_CODE customCode, FragmentActivity activity) {
        this(customCode.getCode(), customCode.getMsg(), activity);
    }

    public BaseEvent(NewBaseResponse response, FragmentActivity activity) {
        this(response.retcode, response.retdesc, activity);
    }

    /**
     * A null code gives false, since equals is called on the constant.
     */
    public boolean isSuccess() {
        return "000000".equals(code);
    }
}
