package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the statistics collector (https://analytics.example/receiver) the tracker of 002
 * (com.netease.mobidroid) uploads to. It takes a JSON array of batches (app key, channel, version,
 * device id, sequence number, events), keeps every event of a batch it has not seen before (a batch is
 * known by app key, device id and sequence number, so a resent batch is kept once) and answers 200;
 * a body that is no such array gets 400, and while the collector is down every upload gets 503.
 */
public final class AnalyticsCollector implements Service {
    private static final List<String> EVENTS = new ArrayList<>();
    private static final Set<String> BATCHES = new HashSet<>();
    private static boolean down;

    @Override
    public void install() {
        StandInServer.route("/receiver", AnalyticsCollector::receive);
    }

    private static synchronized StandInServer.Response receive(StandInServer.Request request) {
        if (down) {
            return StandInServer.Response.text(503, "collector down");
        }
        List<JsonObject> batches = new ArrayList<>();
        try {
            for (JsonElement batch : JsonParser.parseString(request.body).getAsJsonArray()) {
                JsonObject b = batch.getAsJsonObject();
                if (b.get("appKey").getAsString().isEmpty() || !b.get("events").isJsonArray()) {
                    return StandInServer.Response.text(400, "batch without app key or events");
                }
                batches.add(b);
            }
        } catch (RuntimeException e) {
            return StandInServer.Response.text(400, "not a batch array: " + e);
        }
        int kept = 0;
        for (JsonObject b : batches) {
            if (!BATCHES.add(b.get("appKey").getAsString() + "/" + b.get("deviceId") + "/" + b.get("seq"))) {
                continue;
            }
            JsonArray events = b.getAsJsonArray("events");
            for (JsonElement e : events) {
                JsonObject event = e.getAsJsonObject();
                for (String field : new String[] {"appKey", "appChannel", "appVersion", "deviceId", "seq"}) {
                    event.add(field, b.get(field));
                }
                EVENTS.add(event.toString());
                kept++;
            }
        }
        return StandInServer.Response.json("{\"code\":200,\"received\":" + kept + "}");
    }

    /** Every event received so far, as JSON with its batch's appKey, appChannel, appVersion, deviceId and seq. */
    public static synchronized List<String> events() {
        return new ArrayList<>(EVENTS);
    }

    /** Takes the collector down (every upload answered 503) or up again. */
    public static synchronized void setDown(boolean isDown) {
        down = isDown;
    }
}
