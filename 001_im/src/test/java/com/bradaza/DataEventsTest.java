package com.bradaza;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.FrameworkServer;
import standin.StandInRunner;

/** The engine's game events reach the framework server's records; its getters answer at once. */
@RunWith(StandInRunner.class)
public class DataEventsTest extends Program001Support {

    private static long recorded(String eventType, String key, String value) {
        // Records are appended while the program runs, so the count is taken under the list's
        // lock.
        synchronized (FrameworkServer.REPORTS) {
            return FrameworkServer.REPORTS.stream().filter(r -> "data/event".equals(r.get("report"))
                    && eventType.equals(r.get("eventType")) && value.equals(r.get(key))).count();
        }
    }

    private static long sixRecorded() {
        // Each term is expected to be 1. A missing or duplicated record moves the sum off 6, so
        // the settle below runs to its 20-second limit and the assert fails.
        return recorded("event", "eventId", "e-send") + recorded("signIn", "label", "e-checkin")
                + recorded("activity", "id", "e-campaign") + recorded("task", "label", "e-mission")
                + recorded("virtualProps", "id", "e-props") + recorded("virtualCurrency", "reason", "e-currency");
    }

    @Test
    public void eachGameEventIsRecordedByTheFrameworkServer() throws Exception {
        Activity player = started();
        bridge.SDK_GameSendEvent(player, "e-send", "u1", "{}", 3, 100);
        bridge.SDK_GameCheckIn(player, "e-checkin", 2, 3, 100);
        bridge.SDK_GameCampaign(player, "e-campaign", "festival", "join", 3, 100);
        bridge.SDK_GameMission(player, "e-mission", "main", "{}", 3, "n1", 10, 0);
        bridge.SDK_GameDataVirtualProps(player, "e-props", "o1", 100, 1.5, "n1", 2, 3, 100);
        bridge.SDK_GameDataVirtualCurrency(player, 100, "e-currency", 3, 100);
        settle(() -> sixRecorded() == 6);
        assertEquals(6, sixRecorded());
    }

    @Test
    public void channelIdAndShareStatusAnswerFromTheConfigs() throws Exception {
        started();
        bridge.getChannelId();
        bridge.shareStatus();
        // The data field is itself a JSON string inside the JSON message, so its quotes appear
        // escaped. "Wangyi" and "1" come from the configs.
        assertEquals("Main.getChannelIdCb {\"code\":0,\"message\":\"\",\"data\":\"{\\\"channelId\\\":\\\"Wangyi\\\"}\"}", sent("getChannelIdCb").get(0));
        assertEquals("Main.shareStatusCb {\"code\":0,\"message\":\"\",\"data\":\"{\\\"shareStatus\\\":\\\"1\\\"}\"}", sent("shareStatusCb").get(0));
    }
}
