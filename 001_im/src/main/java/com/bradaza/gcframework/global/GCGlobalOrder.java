package com.bradaza.gcframework.global;

import com.google.gson.JsonObject;

/**
 * The pay information the channel login handed over (with the player's age), for later orders,
 * and the framework order made last.
 */
public class GCGlobalOrder {
    private static GCGlobalOrder instance;

    private JsonObject loginOrderInfo;
    private String gcOrderId;

    public static synchronized GCGlobalOrder getInstance() {
        if (instance == null) {
            instance = new GCGlobalOrder();
        }
        return instance;
    }

    public JsonObject getLoginOrderInfo() {
        return loginOrderInfo;
    }

    public void setLoginOrderInfo(JsonObject loginOrderInfo) {
        this.loginOrderInfo = loginOrderInfo;
    }

    public String getGcOrderId() {
        return gcOrderId;
    }

    public void setGcOrderId(String gcOrderId) {
        this.gcOrderId = gcOrderId;
    }
}
