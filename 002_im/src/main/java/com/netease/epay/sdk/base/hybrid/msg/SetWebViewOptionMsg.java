/*
 * Reads the hideLeftBtns flag from a hybrid message's JSON parameters; it stays false when the
 * parameters or that key are absent.
 */
package com.netease.epay.sdk.base.hybrid.msg;

import com.netease.epay.sdk.base.hybrid.common.BaseMsg;

import org.json.JSONObject;

public class SetWebViewOptionMsg extends BaseMsg {
    public boolean hideLeftBtns;

    public SetWebViewOptionMsg(JSONObject param) {
        super(param);
        if (param != null) hideLeftBtns = param.optBoolean("hideLeftBtns");
    }
}
