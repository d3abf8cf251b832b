package com.netease.epay.sdk.controller;

import com.netease.epay.sdk.base.core.BaseConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parameters of the controllers routed by name.
 */
public class ControllerJsonBuilder {

    public static JSONObject getResetPwdJson(boolean finishSelf, int type) {
        JSONObject json = new JSONObject();
        try {
            json.put(BaseConstants.FINISH_SELF, finishSelf);
            json.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /** type: 2 add a card to pay, 3 verify a bound card, 4 add a card and upgrade the identity. */
    public static JSONObject getCardJson(boolean isForgetPwd, int type, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("isForgetPwd", isForgetPwd);
            json.put("type", type);
            json.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
