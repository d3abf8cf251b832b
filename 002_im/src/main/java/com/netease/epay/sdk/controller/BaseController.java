package com.netease.epay.sdk.controller;

import android.content.Context;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.LogUtil;

import org.json.JSONObject;

/**
 * One business flow, created by ControllerRouter from its parameters. The pages send it their
 * events through deal; with no callback the flow's result ends the SDK session (exit).
 */
public abstract class BaseController {
    protected ControllerCallback callback;

    public BaseController(JSONObject params, ControllerCallback callback) {
        this.callback = callback;
    }

    public abstract void start(Context context);

    public void deal(BaseEvent event) {
        LogUtil.d(getClass().getSimpleName() + " deal " + event.code + " " + event.msg);
    }

    public void exit(BaseEvent event) {
        if (event.isSuccess()) {
            ExitUtil.successCallback();
        } else {
            ExitUtil.failCallback(event.code, event.msg);
        }
    }
}
