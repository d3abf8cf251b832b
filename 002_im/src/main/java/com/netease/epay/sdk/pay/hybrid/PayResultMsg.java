/*
 * Reads code and desc from the page's data, with missing keys giving null; only "000000" counts as
 * paid.
 */
package com.netease.epay.sdk.pay.hybrid;

import com.netease.epay.sdk.base.hybrid.common.BaseMsg;

import org.json.JSONObject;

/**
 * A page's pay result: its code ("000000" paid) and description.
 */
public class PayResultMsg extends BaseMsg {
    public String code;
    public String desc;

    public PayResultMsg(JSONObject data) {
        super(data);
        // Null data leaves both fields null, so isSuccess is false.
        if (data != null) {
            code = data.optString("code", null);
            desc = data.optString("desc", null);
        }
    }

    public boolean isSuccess() {
        return "000000".equals(code);
    }
}
