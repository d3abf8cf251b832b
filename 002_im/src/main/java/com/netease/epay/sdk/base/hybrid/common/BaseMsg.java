package com.netease.epay.sdk.base.hybrid.common;

import org.json.JSONObject;

/**
 * The data of a page message, read into the fields of a subclass.
 */
public class BaseMsg {
    public JSONObject data;

    public BaseMsg(JSONObject data) {
        this.data = data;
    }
}
