/*
 * Checks the analytics tracker end to end. Events recorded through DATracker are stored in
 * EventDatabase, posted to AnalyticsCollector by upload, and removed from the store once accepted.
 * Both classes keep process-wide singletons, so forgetTracker clears them through reflection
 * before and after each test, closing an open database first. The helpers read back what the
 * collector received, keep only events with app key key1, and poll with a 10-second await because
 * uploads finish off the test thread.
 */
package com.netease.mobidroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.AnalyticsCollector;
import standin.StandInRunner;

@RunWith(StandInRunner.class)
public class DATrackerTest {

    @Test
    public void recordsEventsAndUploadsThemToTheCollector() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        DATracker tracker = DATracker.enableTracker(app, "key1", "channelA", "2.1.0", true, false);
        tracker.registerSuperProperties(Collections.singletonMap("gameid", "g1"));
        tracker.loginUser("u1");
        // Super properties join each event's attributes, and the number passed here arrives as the
        // string attribute $id, as asserted below.
        tracker.trackEvent("levelUp", 7);
        tracker.upload();

        JSONObject event = await(() -> received("levelUp"));
        assertEquals("2.1.0", event.getString("appVersion"));
        assertEquals("channelA", event.getString("appChannel"));
        assertEquals("u1", event.getString("userId"));
        assertEquals(0, event.getInt("costTime"));
        assertEquals("7", event.getJSONObject("attributes").getString("$id"));
        assertEquals("g1", event.getJSONObject("attributes").getString("gameid"));
        EventDatabase db = EventDatabase.getInstance(app);
        // await stops only on non-null, so the check maps true to TRUE and false to null; the
        // store empties only after the upload is accepted.
        await(() -> db.getEventCount() == 0 ? Boolean.TRUE : null);
    }

    @Test
    public void aFailedUploadKeepsItsEventsForTheNextOne() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        DATracker tracker = DATracker.enableTracker(app, "key1", "channelA", "2.1.0", true, false);
        // The request count is taken before going down, so the wait below detects this test's own
        // failed post.
        int served = posts();
        AnalyticsCollector.setDown(true);
        try {
            tracker.trackEvent("whileDown");
            tracker.upload();
            await(() -> posts() > served ? Boolean.TRUE : null);
        } finally {
            // Restored in finally so a timeout cannot leave the collector down for later tests.
            AnalyticsCollector.setDown(false);
        }
        EventDatabase db = EventDatabase.getInstance(app);
        // The failed post left its event in the store.
        assertTrue(db.getEventCount() > 0);

        tracker.trackEvent("whenUp");
        // upload is called again on every poll until whenUp arrives, so one attempt that sends
        // nothing does not stall the test.
        await(() -> {
            tracker.upload();
            return received("whenUp");
        });
        // The kept event is sent exactly once, with no duplicate from the failed attempt.
        assertEquals(1, count("whileDown"));
        await(() -> db.getEventCount() == 0 ? Boolean.TRUE : null);
        assertFalse(db.getUploadJson().contains("whileDown"));
    }

    @Test
    public void aResumedActivityOpensASessionAndIsReportedAsAScreen() throws Exception {
        DATracker tracker = DATracker.enableTracker(RuntimeEnvironment.getApplication(), "key1", "channelA",
                "2.1.0", true, false);
        // setup drives the activity to resumed, which the tracker reports as a screen and as the
        // start of a session.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // paused and resumed within 60 s: the queued close is dropped and the session goes on
        activity.pause().resume();

        await(() -> {
            tracker.upload();
            // Two screens are expected, one per resume, and both must carry the single session's
            // uuid.
            return count("da_screen") == 2 ? Boolean.TRUE : null;
        });
        List<JSONObject> starts = events("da_session_start");
        assertEquals(1, starts.size());
        for (JSONObject screen : events("da_screen")) {
            assertEquals(starts.get(0).getString("sessionUuid"), screen.getString("sessionUuid"));
        }
    }

    /** A tracker and store made for this test's application (both are process-wide singletons). */
    @Before
    @After
    public void forgetTracker() throws Exception {
        // Nulls the static instance fields so the next enableTracker builds against the current
        // test's application.
        Field tracker = DATracker.class.getDeclaredField("instance");
        tracker.setAccessible(true);
        tracker.set(null, null);
        Field db = EventDatabase.class.getDeclaredField("instance");
        db.setAccessible(true);
        // Closes the old database before dropping it, so its handle is not left open.
        if (db.get(null) != null) {
            ((EventDatabase) db.get(null)).close();
        }
        db.set(null, null);
    }

    private static int posts() {
        // Counts the posts to the collector's receiver recorded by StandInServer.
        return Collections.frequency(standin.StandInServer.requests(), "POST analytics.example /receiver");
    }

    private static List<JSONObject> events(String eventId) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (String json : AnalyticsCollector.events()) {
            JSONObject event = new JSONObject(json);
            // Also filters on appKey, keeping only events this tracker sent.
            if (eventId.equals(event.getString("eventId")) && "key1".equals(event.getString("appKey"))) {
                events.add(event);
            }
        }
        return events;
    }

    private static JSONObject received(String eventId) throws Exception {
        List<JSONObject> events = events(eventId);
        return events.isEmpty() ? null : events.get(0);
    }

    private static int count(String eventId) throws Exception {
        return events(eventId).size();
    }

    /**
     * Returns the first non-null result, polling 200 times 50 ms apart (about 10 s), then fails
     * with timed out.
     */
    private static <T> T await(Callable<T> check) throws Exception {
        for (int i = 0; i < 200; i++) {
            T result = check.call();
            if (result != null) {
                return result;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
