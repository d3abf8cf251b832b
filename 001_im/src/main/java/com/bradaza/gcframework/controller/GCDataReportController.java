/*
 * Sends the framework server usage reports the game does not wait for, so any failure only goes to
 * the log through LOG_FAILURE. The device and the account each keep a start time; an online call
 * stamps it, and the next offline call reports the whole seconds since then and clears it to 0.
 * Login logs and game events go out at once with the public fields and the account's gcOpenId.
 */
package com.bradaza.gcframework.controller;

import com.bradaza.gcframework.config.FlagValues;
import com.bradaza.gcframework.global.GCGlobalGame;
import com.bradaza.gcframework.global.GCGlobalUser;
import com.bradaza.gcframework.request.DataRequestManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Reports to the framework server how long the device and the account were online, the
 * account's register/online/offline log and the game's events.
 */
public class GCDataReportController extends GCBaseController {
    /**
     * Millisecond time of the last online call, or 0 while no online period is open. It is static,
     * so every instance of this controller shares it.
     */
    private static long deviceOnlineSince;
    private static long accountOnlineSince;

    /**
     * type online starts the device's clock; type offline reports the time since then.
     */
    public void setDeviceOnlineTime(JsonObject jsonObject) {
        deviceOnlineSince = onlineTime("device", jsonObject, deviceOnlineSince);
    }

    public void setAccountOnlineTime(JsonObject jsonObject) {
        accountOnlineSince = onlineTime("account", jsonObject, accountOnlineSince);
    }

    /**
     * Returns the new start time for the caller to store: now for type online, otherwise 0 after
     * reporting. Example: online at 1,000,000 ms and offline at 1,095,500 ms sends seconds 95,
     * because the integer division drops the 500 ms.
     */
    private long onlineTime(String scope, JsonObject jsonObject, long since) {
        if (FlagValues.ACTION_ONLINE.equals(jsonObject.get("type").getAsString())) {
            return System.currentTimeMillis();
        }
        // An offline with no earlier online has nothing to measure, so nothing is sent.
        if (since > 0) {
            JsonObject params = makePublicParams();
            params.addProperty("scope", scope);
            params.addProperty("gcOpenId", GCGlobalUser.getInstance().getGcOpenid());
            params.addProperty("seconds", (System.currentTimeMillis() - since) / 1000);
            DataRequestManager.getInstance().onlineTime(params, LOG_FAILURE);
        }
        return 0;
    }

    public void dataLogin(JsonObject jsonObject) {
        JsonObject params = makePublicParams();
        params.addProperty("gcOpenId", GCGlobalUser.getInstance().getGcOpenid());
        params.addProperty("logType", jsonObject.get("logType").getAsString());
        params.addProperty("accountType", jsonObject.get("accountType").getAsString());
        DataRequestManager.getInstance().userLog(params, LOG_FAILURE);
    }

    /**
     * One game event (its eventType and fields) of the account's current role.
     */
    public void dataEvent(JsonObject eventJsonObject) {
        JsonObject params = makePublicParams();
        params.addProperty("gcOpenId", GCGlobalUser.getInstance().getGcOpenid());
        params.addProperty("roleId", GCGlobalGame.getInstance().getRoleId());
        // The event's own fields are added after the common ones, so an event key such as gcOpenId
        // or roleId replaces the common value.
        for (Map.Entry<String, JsonElement> field : eventJsonObject.entrySet()) {
            params.add(field.getKey(), field.getValue());
        }
        DataRequestManager.getInstance().dataEvent(params, LOG_FAILURE);
    }
}
