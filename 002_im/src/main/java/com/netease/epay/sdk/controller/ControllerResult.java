/*
 * Carries a controller's outcome to its ControllerCallback. Success is derived from the code
 * alone, and results built from an event never carry otherParams.
 */
package com.netease.epay.sdk.controller;

import android.support.v4.app.FragmentActivity;

import com.netease.epay.sdk.base.event.BaseEvent;

import org.json.JSONObject;

public class ControllerResult {
    public boolean isSuccess;
    public String code;
    public String msg;
    public JSONObject otherParams;
    public FragmentActivity activity;

    public ControllerResult(BaseEvent event) {
        this(event.code, event.msg, null, event.activity);
    }

    public ControllerResult(String code, String msg, JSONObject otherParams, FragmentActivity activity) {
        // For example, code "000001" or a null code both give isSuccess false.
        this.isSuccess = "000000".equals(code);
        this.code = code;
        this.msg = msg;
        this.otherParams = otherParams;
        this.activity = activity;
    }
}
