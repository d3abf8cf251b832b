/*
 * Carries one event from the tracker to the session handler as fields set once in the constructor.
 * The exception is the attribute map: getExtra hands out the live internal map, so a change made
 * through it alters the event.
 */
package com.netease.mobidroid;

import java.util.HashMap;
import java.util.Map;

/**
 * An event DATracker hands to SessionHandler (MSG_TRACK_EVENT). The caller's numeric event id, when
 * one is given (above 0), goes with the event's attributes as "$id".
 */
final class TrackEvent {
    private final String type;
    private final String eventId;
    private final double latitude;
    private final double longitude;
    private final String shortString;
    private final String longString;
    private final Map<String, String> extra;
    private final boolean checkSession;

    TrackEvent(String type, String eventId, int id, double latitude, double longitude, String shortString,
            String longString, Map<String, String> extra, boolean checkSession) {
        this.type = type;
        this.eventId = eventId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.shortString = shortString;
        this.longString = longString;
        // A fresh map, so later edits to the caller's map do not reach the event; mergeMaps leaves
        // it empty when extra is null.
        this.extra = new HashMap<String, String>();
        JsonPayloadBuilder.mergeMaps(extra, this.extra, true);
        // Put after the merge, so it replaces any "$id" the caller passed; id 7 gives "$id"="7",
        // while 0 or below keeps the caller's value.
        if (id > 0) {
            this.extra.put("$id", String.valueOf(id));
        }
        this.checkSession = checkSession;
    }

    String getType() {
        return type;
    }

    String getEventId() {
        return eventId;
    }

    double getLatitude() {
        return latitude;
    }

    double getLongitude() {
        return longitude;
    }

    String getShortString() {
        return shortString;
    }

    String getLongString() {
        return longString;
    }

    Map<String, String> getExtra() {
        return extra;
    }

    boolean isCheckSession() {
        return checkSession;
    }
}
