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
}
