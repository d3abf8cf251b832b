package com.netease.mobidroid;

import android.content.Context;
import android.os.Build;

import com.netease.mobidroid.log.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON the tracker stores and uploads: one object per event (custom "e", internal "ie",
 * page view "pv"), the session open and close events, the upload payload of one batch ("metrics") and
 * the activation info; plus the map and JSON helpers used for super properties.
 */
public final class JsonPayloadBuilder {
    private static final String TAG = "DA.JsonPayloadBuilder";

    private JsonPayloadBuilder() {
    }

    /** Puts each field of a JSON object into {@code map}; nothing when the text is null or no object. */
    public static void jsonToMap(String json, Map<String, String> map) {
        if (json == null || map == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        } catch (JSONException e) {
            Logger.debug(TAG, "Not a JSON object: " + json);
        }
    }

    public static String mapToJson(Map<String, String> map) {
        return map == null ? "{}" : new JSONObject(map).toString();
    }

    /** Copies {@code from} into {@code to}; keys already in {@code to} are replaced only when overwrite is true. */
    public static void mergeMaps(Map<String, String> from, Map<String, String> to, boolean overwrite) {
        if (from == null || to == null) {
            return;
        }
        for (Map.Entry<String, String> entry : from.entrySet()) {
            if (overwrite || !to.containsKey(entry.getKey())) {
                to.put(entry.getKey(), entry.getValue());
            }
        }
    }

    static String buildEventJson(String type, String eventId, String sessionId, long occurTime, int duration,
            String userId, double lat, double lng, String from, String to, Map<String, String> extra) {
        try {
            JSONObject event = new JSONObject();
            event.put("dataType", type);
            event.put("eventId", eventId);
            event.put("sessionUuid", sessionId == null ? "" : sessionId);
            event.put("occurTime", occurTime);
            event.put("costTime", duration);
            event.put("userId", userId);
            event.put("lati", lat);
            event.put("longi", lng);
            event.put("from", from);
            event.put("to", to);
            event.put("attributes", new JSONObject(extra == null ? new HashMap<String, String>() : extra));
            return event.toString();
        } catch (JSONException e) {
            Logger.debug(TAG, "Failed to build event " + eventId + ": " + e);
            return null;
        }
    }

    /** The session open event: start time (s), sessions so far and seconds since the last session ended. */
    static String buildSessionSummaryJson(String sessionId, String userId, long startTime, long spawnCount,
            long interval, double lat, double lng) {
        try {
            JSONObject attributes = new JSONObject();
            attributes.put("startTime", startTime);
            attributes.put("spawnCount", spawnCount);
            attributes.put("interval", interval);
            return sessionEvent("da_session_start", sessionId, userId, startTime, 0, lat, lng, attributes);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The session close event: start and end time (s); its duration is the session's length. */
    static String buildSessionStartJson(String sessionId, long startTime, long endTime, String userId,
            double lat, double lng) {
        try {
            JSONObject attributes = new JSONObject();
            attributes.put("startTime", startTime);
            attributes.put("endTime", endTime);
            return sessionEvent("da_session_close", sessionId, userId, endTime, endTime - startTime, lat, lng,
                    attributes);
        } catch (JSONException e) {
            return null;
        }
    }

    private static String sessionEvent(String eventId, String sessionId, String userId, long time, long duration,
            double lat, double lng, JSONObject attributes) throws JSONException {
        JSONObject event = new JSONObject();
        event.put("dataType", "ie");
        event.put("eventId", eventId);
        event.put("sessionUuid", sessionId);
        event.put("occurTime", time * 1000);
        event.put("costTime", duration);
        event.put("userId", userId);
        event.put("lati", lat);
        event.put("longi", lng);
        event.put("attributes", attributes);
        return event.toString();
    }

    /** One upload batch: its sequence number, the app and device it comes from, and its events. */
    static String buildUploadJson(long seq, JSONArray events, long time, String appKey, String channel,
            String version, Context context) {
        try {
            JSONObject metrics = device(context, appKey, channel, version);
            metrics.put("seq", seq);
            metrics.put("time", time);
            metrics.put("network", DeviceInfo.getNetworkType(context));
            metrics.put("events", events);
            return metrics.toString();
        } catch (JSONException e) {
            Logger.debug(TAG, "Failed to build upload json: " + e);
            return null;
        }
    }

    /** The activation info, all fields strings (SessionHandler turns it into event attributes). */
    static String buildActivationJson(Context context, String appKey, String channel, String version) {
        try {
            return device(context, appKey, channel, version).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    private static JSONObject device(Context context, String appKey, String channel, String version)
            throws JSONException {
        JSONObject json = new JSONObject();
        json.put("appKey", appKey);
        json.put("appChannel", channel);
        json.put("appVersion", version);
        json.put("packageName", context.getPackageName());
        json.put("deviceId", DeviceInfo.getDeviceId(context));
        json.put("deviceModel", Build.MODEL);
        json.put("osVersion", Build.VERSION.RELEASE);
        return json;
    }
}
