/*
 * Runs a repeating heartbeat request on the timer of GCTimeDetectionGlobalManager. Each request
 * sends the public fields with the account's gcOpenId and gcToken, and a failure is only logged.
 * One instance is shared through getInstance.
 */
package com.bradaza.gcframework.controller;

import com.bradaza.gcframework.global.GCGlobalUser;
import com.bradaza.gcframework.global.GCTimeDetectionGlobalManager;
import com.bradaza.gcframework.request.DataRequestManager;
import com.google.gson.JsonObject;

import java.util.TimerTask;

/**
 * Tells the framework server every HEARTBEAT_PERIOD that the bound account is still playing.
 */
public class GCHeartbeatContorller extends GCBaseController {
    /**
     * Five minutes in milliseconds: 5 × 60 × 1000 = 300,000.
     */
    private static final long HEARTBEAT_PERIOD = 5 * 60 * 1000;
    private static GCHeartbeatContorller instance;

    public static synchronized GCHeartbeatContorller getInstance() {
        if (instance == null) {
            instance = new GCHeartbeatContorller();
        }
        return instance;
    }

    public void startHeartbeat() {
        // A delay of 0 sends the first heartbeat at once. Each call adds its own task, so two
        // calls send two heartbeats per period.
        GCTimeDetectionGlobalManager.getInstance().schedule(new TimerTask() {
            @Override
            public void run() {
                // The account fields are read on every run, so a later login is picked up without
                // scheduling again.
                JsonObject params = makePublicParams();
                params.addProperty("gcOpenId", GCGlobalUser.getInstance().getGcOpenid());
                params.addProperty("gcToken", GCGlobalUser.getInstance().getGcToken());
                DataRequestManager.getInstance().heartbeat(params, LOG_FAILURE);
            }
        }, 0, HEARTBEAT_PERIOD);
    }
}
