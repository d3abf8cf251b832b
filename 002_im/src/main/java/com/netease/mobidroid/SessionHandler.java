/*
 * Runs the tracker's session, event, profile and upload bookkeeping on a single Looper thread.
 * Callers post messages whose what is one of the MSG_ codes, and handleMessage dispatches each one
 * to a method that builds JSON through JsonPayloadBuilder and writes it to the EventDatabase
 * singleton. Session state, user id, super properties, event timers and the last location live in
 * fields that saveEvent reads; every event path ends there, and saveEvent then calls
 * scheduleUpload. Uploading runs in two stages. First, upload2 packs pending events into a metrics
 * record inside a database transaction. It then hands the JSON to an UploadHandler on a shared
 * worker thread, and the uploading flag blocks another pass until MSG_UPLOAD_RESET or
 * MSG_DELETE_UPLOADED clears it.
 */
package com.netease.mobidroid;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.netease.mobidroid.log.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Handler, so each method reached through handleMessage runs serially on the looper given
 * to the constructor. superProperties and eventTimers are also guarded by synchronized blocks on
 * the map objects themselves, so the public accessors lock the same monitors.
 */
public class SessionHandler extends Handler {

    /**
     * Values read from msg.what in handleMessage. The type expected in msg.obj differs per code
     * and is noted at each case there.
     */
    public static final int MSG_INIT = 0;
    public static final int MSG_OPEN_SESSION = 1;
    public static final int MSG_CLOSE_SESSION = 2;
    public static final int MSG_UPLOAD = 3;
    public static final int MSG_TRACK_EVENT = 4;
    public static final int MSG_RESUME_SESSION = 5;
    public static final int MSG_DELETE_UPLOADED = 6;
    public static final int MSG_UPLOAD_RESET = 7;
    public static final int MSG_ACTIVATE = 8;
    public static final int MSG_MARK_ACTIVATED = 9;
    public static final int MSG_LOGIN = 10;
    public static final int MSG_LOGOUT = 11;
    public static final int MSG_MISSION_BEGIN = 12;
    public static final int MSG_MISSION_END = 13;
    public static final int MSG_MISSION_FAIL = 14;
    public static final int MSG_SET_AUTO_UPLOAD = 15;
    public static final int MSG_SET_SEND_ON_WIFI = 16;
    public static final int MSG_LOCATION = 17;
    public static final int MSG_SCREEN = 18;
    public static final int MSG_TIMER = 19;
    public static final int MSG_APP_ACTIVE = 20;
    public static final int MSG_APP_BACKGROUND = 21;
    public static final int MSG_CLEAR_TIMERS = 22;
    public static final int MSG_REGISTER_SUPER = 23;
    public static final int MSG_REGISTER_ONCE = 24;
    public static final int MSG_UNREGISTER_SUPER = 25;
    public static final int MSG_CLEAR_SUPER_PROPERTIES = 26;

    // for user profile
    public static final int MSG_PROFILE_SET = 28;
    public static final int MSG_PROFILE_SET_KV = 29;
    public static final int MSG_PROFILE_SET_ONCE = 30;
    public static final int MSG_PROFILE_SET_ONCE_KV = 31;
    public static final int MSG_PROFILE_UNSET = 32;
    public static final int MSG_PROFILE_DELETE = 33;
    public static final int MSG_CHARGES = 34;
    public static final int MSG_CHARGES_CLEAR = 35;
    public static final int MSG_PROFILE_COMMON = 36;

    /**
     * Log tag used by most messages below. The location listener and the default case log under
     * class names instead.
     */
    public static final String TAG = "DA.SessionHandler";

    /**
     * Created once, when the class is loaded, and shared by every SessionHandler instance. Each
     * instance posts upload and activation work to this thread's looper through its own
     * UploadHandler.
     */
    private static final HandlerThread workerThread;
    /**
     * Event id to running timer. startTimer puts an entry, and saveEvent removes the entry for the
     * event it saves whether or not it uses it. The background and foreground hooks shift the
     * start times.
     */
    private final Map<String, DATracker.EventTimer> eventTimers;

    static {
        workerThread = DATracker
                .createHandlerThread(UploadHandler.class.getSimpleName());
    }

    private Context appContext;
    private String appKey;
    private String appChannel;
    private String appSource;
    private String userId;
    /**
     * Upper-cased random UUID assigned in openSession and reused by resumeSession. It is null
     * until the first session opens, and every saved event carries it.
     */
    private String sessionId;
    /**
     * Previous screen name, paired with the new one in each da_screen event. It starts as "", so
     * the first screen reports an empty predecessor.
     */
    private String lastScreenName;
    /**
     * Most recent fix from startLocationUpdates or the listener. saveEvent substitutes it for
     * events given a 0,0 position.
     */
    private Location lastLocation = null;

    boolean autoUpload;
    boolean sendOnWifi;
    private boolean sessionOpened;
    /**
     * True from the start of upload2's transaction until a send failure, a preparation failure, or
     * an MSG_UPLOAD_RESET / MSG_DELETE_UPLOADED message clears it. While true, upload2 does
     * nothing.
     */
    private boolean uploading;

    private Handler workerHandler;
    /**
     * Both times are in seconds (currentTimeMillis / 1000), not milliseconds. resumeSession's
     * 60-second window relies on this.
     */
    private long sessionStartTime;
    private long sessionEndTime;

    /**
     * Merged into every event of type "e". After each change it is saved as JSON in the database,
     * and init reloads it into this same map instance.
     */
    private final Map<String, String> superProperties;

    /**
     * Non-null only between a successful startLocationUpdates and the next stopLocationUpdates.
     */
    private LocationManager locationManager = null;
    /**
     * Milliseconds of the last time scheduleUpload queued a delayed MSG_UPLOAD, not of the upload
     * itself. 0 means nothing has been queued yet.
     */
    private long lastUploadTime = 0;

    public SessionHandler(Context appContext, String appKey,
            String appChannel, String appSource, Looper looper) {

        // Defaults to auto upload on and sending on any network.
        this(appContext, appKey, appChannel, appSource, looper, true, false);
    }

    public SessionHandler(Context appContext, String appKey,
            String appChannel, String appSource, Looper looper,
            boolean autoUpload, boolean sendOnWifi) {

        // handleMessage work runs on this looper, not on workerThread.
        super(looper);
        this.appContext = appContext;
        this.appKey = appKey;
        this.appChannel = appChannel;
        this.appSource = appSource;
        this.autoUpload = autoUpload;
        this.sendOnWifi = sendOnWifi;

        // userId starts as "" rather than null, so login can call equals on it and events carry ""
        // until init or login sets an id.
        userId = "";
        lastScreenName = "";
        sessionOpened = false;
        uploading = false;

        // The UploadHandler is given this handler and runs on the shared worker looper.
        workerHandler = new UploadHandler(this, workerThread.getLooper());
        eventTimers = new HashMap<String, DATracker.EventTimer>();
        superProperties = new HashMap<String, String>();
    }

    void init() {

        // Sets up the database and activation, then restores the user id and super properties
        // saved by earlier runs. handleMessage calls it for MSG_INIT.
        Logger.debug(TAG, "Initializing ...");
        final EventDatabase db = EventDatabase.getInstance(appContext);

        // The app key is set before sendActivationEvent, which may build and store an event.
        db.setAppKey(appKey);
        sendActivationEvent();

        String lastUserId = db.getUserId();
        // Both a null result and the literal text "null" count as no stored id, and the current
        // userId is kept.
        if (lastUserId != null && !"null".equals(lastUserId)) {
            this.userId = lastUserId;

            Logger.debug(TAG, "read userId from db: " + lastUserId);
        }

        String lastSuperPropertes = db.getSuperProperties();
        // jsonToMap fills the existing map in place rather than replacing it, so the synchronized
        // blocks keep locking the same object.
        JsonPayloadBuilder.jsonToMap(lastSuperPropertes, superProperties);
        Logger.debug(
                TAG, "read SuperProperties from db: "
                        + JsonPayloadBuilder.mapToJson(superProperties));
    }

    /***
     * methods about Profile
     */
    private void sendProfileEvent(JSONObject json) throws JSONException {
        // Wraps the profile JSON, as a string under $userProfile, in a da_user_profile event of
        // type "ie". checkSession is false, so profile changes are stored even with no session
        // open. Since the type is not "e", super properties are not merged in.
        Map<String, String> extraMap = new HashMap<String, String>();
        extraMap.put("$userProfile", json.toString());

        saveEvent(
                "ie", "da_user_profile", 0, 0,
                0, "", "", extraMap, false);
    }

    void sendProfileMap(Map<String, String> properties, String mType) throws JSONException {
        // Every entry of properties becomes a field. $type is put afterwards, so a caller property
        // named $type is overwritten by mType.
        JSONObject profileJson = new JSONObject(properties);
        profileJson.put("$type", mType);
        sendProfileEvent(profileJson);
    }

    void sendProfileProperty(String key, String value, String mType)
            throws JSONException {
        // Builds a one-field profile change, for example key "city" with value "X" and mType
        // "profile_set" gives {"$type":"profile_set","city":"X"}.
        JSONObject profileJson = new JSONObject();
        profileJson.put("$type", mType);
        profileJson.put(key, value);
        sendProfileEvent(profileJson);
    }

    void unsetProfile(String key) throws JSONException {
        JSONObject profileJson = new JSONObject();
        profileJson.put("$type", "profile_unset");
        // The key to unset is sent with an empty string as its value. Only the key matters in a
        // profile_unset record.
        profileJson.put(key, "");
        sendProfileEvent(profileJson);
    }

    void deleteProfile() throws JSONException {
        JSONObject profileJson = new JSONObject();
        profileJson.put("$type", "profile_delete");
        sendProfileEvent(profileJson);
    }

    /**
     * $time is in milliseconds, unlike the session times kept in seconds. Caller properties are
     * copied first, so $amount and $time replace any same-named entries.
     */
    public void trackCharges(double revenue, Map<String, String> properties) throws JSONException {
        JSONObject profileJson = new JSONObject(properties);
        profileJson.put("$type", "profile_charges");
        profileJson.put("$amount", revenue);
        profileJson.put("$time", System.currentTimeMillis());
        sendProfileEvent(profileJson);
    }

    public void clearProfileCharges() throws JSONException {
        JSONObject profileJson = new JSONObject();
        profileJson.put("$type", "profile_charges_clear");
        sendProfileEvent(profileJson);
    }

    void sendCommonProfile(JSONObject profileJson) throws JSONException {
        // Adds $type to the caller's own JSONObject, so the object passed in is changed.
        profileJson.put("$type", "profile_common");
        Logger.debug(
                TAG, "ProfileSuperProperties are updated: "
                        + profileJson.toString());
        sendProfileEvent(profileJson);
    }

    public void registerSuperProperties(Map<String, String> properties) {

        synchronized (superProperties) {
            if (properties != null) {
                String exc_key, exc_value;
                for (String key : properties.keySet()) {
                    // A null key is stored under the string "null", and a null value also becomes
                    // the string "null", so the map never holds nulls.
                    exc_key = key == null ? "null" : key;
                    exc_value = properties.get(exc_key);
                    exc_value = exc_value == null ? "null" : exc_value;
                    superProperties.put(exc_key, exc_value);
                }
                // The full map, not just the new entries, is serialised, so the stored JSON always
                // matches memory after the call.
                String jsonSuperProperties = JsonPayloadBuilder
                        .mapToJson(superProperties);

                EventDatabase db = EventDatabase.getInstance(appContext);
                db.saveSuperProperties(jsonSuperProperties);

                Logger.debug(
                        TAG, "SuperProperties are registered: "
                                + jsonSuperProperties);
            }
        }
    }

    public void registerSuperPropertiesOnce(Map<String, String> properties) {

        synchronized (superProperties) {
            if (properties != null) {
                String exc_key, exc_value;
                for (String key : properties.keySet()) {
                    exc_key = key == null ? "null" : key;
                    if (superProperties.containsKey(exc_key)) {
                        continue;
                    }
                    exc_value = properties.get(exc_key);
                    exc_value = exc_value == null ? "null" : exc_value;
                    superProperties.put(exc_key, exc_value);
                }
                String jsonSuperProperties = JsonPayloadBuilder
                        .mapToJson(superProperties);

                EventDatabase db = EventDatabase.getInstance(appContext);
                db.saveSuperProperties(jsonSuperProperties);

                Logger.debug(
                        TAG, "SuperProperties are registered Once: "
                                + jsonSuperProperties);

            }

        }
    }

    public void unregisterSuperProperty(String propertyKey) {

        synchronized (superProperties) {
            // Absent keys cause no change and no database write.
            if (superProperties.containsKey(propertyKey)) {
                superProperties.remove(propertyKey);
                String jsonSuperProperties = JsonPayloadBuilder
                        .mapToJson(superProperties);

                EventDatabase db = EventDatabase.getInstance(appContext);
                db.saveSuperProperties(jsonSuperProperties);
                Logger.debug(
                        TAG, String.format(
                                "%s in SuperProperties is unregistered: %s ",
                                propertyKey, jsonSuperProperties));
            }
        }
    }

    public void clearSuperProperties() {
        synchronized (superProperties) {

            superProperties.clear();
            // Stored as an empty JSON object, so the next init parses it into an empty map.
            String str_super_properties = "{}";
            EventDatabase db = EventDatabase.getInstance(appContext);
            db.saveSuperProperties(str_super_properties);
            Logger.debug(
                    TAG, "SuperProperties are cleared: " + str_super_properties);
        }
    }

    public Map<String, String> getSuperProperties() {
        // Returns the map field itself after logging it, so callers hold the same instance that
        // later registrations change.
        synchronized (superProperties) {
            Logger.debug(
                    TAG, "Current SuperProperties are "
                            + JsonPayloadBuilder.mapToJson(superProperties));
            return this.superProperties;
        }
    }

    /**
     * Drops every running timer. Events saved afterwards get no timed duration until startTimer is
     * called again.
     */
    public void clearTimers() {
        synchronized (eventTimers) {
            eventTimers.clear();
            Logger.debug(TAG, "all TrackTimers are cleared.");
        }
    }

    public Map<String, DATracker.EventTimer> getEventTimers() {
        synchronized (eventTimers) {
            return eventTimers;
        }
    }

    public void startTimer(String key, TimeUnit timeUnit) {
        // Starting a timer for an id that already has one replaces it, so the earlier start is
        // lost.
        synchronized (eventTimers) {
            eventTimers.put(key, new DATracker.EventTimer(timeUnit));
            Logger.debug(TAG, String.format("trackTimer is called fot event with id = %s.", key));
        }
    }

    protected void onEnterBackground() {
        // For each timer, folds the time since its start into the accumulated total and restarts
        // it at now. For example, accumulated 2000 ms with start 10000 at now 13000 gives 5000 ms
        // and start 13000. Then it stops location updates and, with auto upload on, runs an
        // upload.
        synchronized (eventTimers) {
            try {
                for (Map.Entry<String, DATracker.EventTimer> entry : eventTimers.entrySet()) {
                    if (entry != null) {
                        DATracker.EventTimer eventTimer = entry.getValue();
                        if (eventTimer != null) {
                            long duration = eventTimer.getEventAccumulatedDuration()
                                    + System.currentTimeMillis()
                                    - eventTimer.getStartTime();
                            eventTimer.setEventAccumulatedDuration(duration);
                            eventTimer.setStartTime(System.currentTimeMillis());
                            Logger.debug(TAG,
                                    String.format("EventTimer: eventId = %s, eventAccumulatedDuration = %d",
                                            entry.getKey(), duration));
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception while walking timers is only logged. Location stop and upload
                // still follow, because they sit outside the try.
                Logger.debug(getClass().getSimpleName(),
                        "appEnterBackground error:" + e.getMessage());
            }
        }
        if (Config.getInstance().isLocationEnabled()) {
            stopLocationUpdates();
        }
        if (autoUpload) {
            upload2();
        }
    }

    protected void onBecomeActive() {
        // Sets every timer's start to now. Together with the background hook, time spent in the
        // background is left out of the accumulated durations.
        synchronized (eventTimers) {
            // Reset startTime for each EventTimer
            try {
                for (Map.Entry<String, DATracker.EventTimer> entry : eventTimers.entrySet()) {
                    if (entry != null) {
                        DATracker.EventTimer eventTimer = entry.getValue();
                        if (eventTimer != null) {
                            eventTimer.setStartTime(System.currentTimeMillis());
                        }
                    }
                }
            } catch (Exception e) {
                Logger.debug(getClass().getSimpleName(),
                        "appBecomeActive error:" + e.getMessage());
            }
        }

        // Location updates follow the foreground state: started here and stopped in
        // onEnterBackground, each only when Config enables location.
        if (Config.getInstance().isLocationEnabled()) {
            startLocationUpdates();
        }
    }

    void setSessionOpened(boolean b) {
        sessionOpened = b;
    }

    void setAutoUpload(Boolean b) {
        autoUpload = b;
    }

    void setSendOnWifi(Boolean b) {
        sendOnWifi = b;
    }

    void setUploading(boolean f) {
        uploading = f;
    }

    /**
     * Called from outside this file. resumeSession compares its value with the current time, so it
     * must be in seconds.
     */
    void setSessionEndTime(long t) {
        sessionEndTime = t;
    }

    boolean isSessionOpened() {
        return sessionOpened;
    }

    boolean isUploading() {
        return uploading;
    }

    void trackMissionBegin(String missionId) {
        // The three mission methods all store "ie" events without a session check, and keep the
        // mission id under missionId. Failure also records the reason.
        Map<String, String> extra = new HashMap<String, String>();
        extra.put("missionId", missionId);
        saveEvent(
                "ie", "da_s_mission", 0, 0, 0,
                "", "", extra, false);
    }

    void trackMissionAccomplish(String missionId) {
        Map<String, String> extra = new HashMap<String, String>();
        extra.put("missionId", missionId);
        saveEvent(
                "ie", "da_c_mission", 0, 0,
                0, "", "", extra, false);
    }

    void trackMissionFailure(String missionId, String reason) {
        Map<String, String> extra = new HashMap<String, String>();
        extra.put("missionId", missionId);
        extra.put("reason", reason);
        saveEvent(
                "ie", "da_f_mission", 0, 0, 0,
                "", "", extra, false);
    }

    void trackEvent(String eventId, int duration, double lat, double lng,
            String shortS, String longS, Map<String, String> extra, boolean f) {
        saveEvent(
                "e", eventId, duration, lat, lng, shortS, longS,
                extra, f);
    }

    void saveEvent(String type, String eventId, int duration, double lat,
            double lng, String shortS, String longS,
            Map<String, String> extra, boolean checkSession) {

        // When checkSession is true and no session is open, the event is dropped and no timer is
        // removed.
        if (checkSession && !isSessionOpened()) {
            Logger.debug(TAG, "Session is not opened, abort");
            return;
        }

        DATracker.EventTimer eventTimer = null;
        // The timer for this event id is taken out of the map under lock, even when an explicit
        // duration means it goes unused.
        if (eventId != null) {
            synchronized (eventTimers) {
                eventTimer = eventTimers.get(eventId);
                eventTimers.remove(eventId);
            }
        }

        long occurTime = System.currentTimeMillis();
        // A timer supplies both duration and time only when the caller passed 0. For example,
        // trackTimer("buy") followed later by a buy event gives the timer's computed duration and
        // its occur time instead of now.
        if (duration == 0 && null != eventTimer) {
            duration = (int) eventTimer.computeDuration();
            occurTime = eventTimer.getOccurTime();
        }

        // Copies caller extras into a fresh map, so later merging never writes into the caller's
        // map.
        HashMap<String, String> extraMap = new HashMap<String, String>();
        JsonPayloadBuilder.mergeMaps(extra, extraMap, true);

        if (type.equals("e")) {
            synchronized (superProperties) {
                JsonPayloadBuilder.mergeMaps(superProperties, extraMap, false);
            }
        }

        // A position of exactly 0,0 is treated as absent and replaced by the last known fix, if
        // there is one.
        if (lat == 0 && lng == 0 && lastLocation != null) {
            lat = lastLocation.getLatitude();
            lng = lastLocation.getLongitude();
        }
        String json = JsonPayloadBuilder.buildEventJson(
                type, eventId, sessionId, occurTime, duration, userId, lat, lng,
                shortS, longS, extraMap);

        EventDatabase db = EventDatabase.getInstance(appContext);
        db.addEvent(json);

        Logger.debug(TAG, "Event is saved to db:\n" + json);

        // Every saved event may trigger an immediate threshold upload or schedule an interval
        // upload.
        scheduleUpload();
    }

    void openSession() {

        // Does nothing if a session is already open. A full database gets a da_db_full event and
        // leaves the session closed. Otherwise it stores any close event queued by the previous
        // session, then writes a new session-summary event and opens the session in one
        // transaction.
        Logger.debug(TAG, "Begin to open session");

        if (isSessionOpened()) {
            Logger.debug(TAG, "Session is already opened, abort");
            return;
        }

        EventDatabase db = EventDatabase.getInstance(appContext);

        // The size is compared as returned by getDatabaseSize, and 500000 is the limit above which
        // no session is opened.
        if (db.getDatabaseSize() > 500000L) {
            Logger.debug(TAG, "Database is over size, abort open");

            // The open flag is set only for the duration of this save, and ends false either way.
            setSessionOpened(true);
            saveEvent(
                    "ie", "da_db_full", 0, 0, 0,
                    "", "", null, false);
            setSessionOpened(false);
        } else {

            // The previous session's close event waits in a queue so that resumeSession can
            // discard it. It moves into the event table only once a new session really starts. If
            // adding fails, it is put back in the queue for a later try.
            String closeSessionEvent = db.popCloseSessionEvent();
            if (null != closeSessionEvent) {
                if (!db.addEvent(closeSessionEvent)) {
                    Logger.debug(
                            TAG, "Failed to save the queued close session event to db, " +
                                    "restore it to queue");
                    db.queueCloseSessionEvent(closeSessionEvent);
                }
                Logger.debug(TAG, "Queued close session event is saved to db");
            }

            db.beginTransaction();
            try {
                // Read before saving the new start time, so it still reflects the last session.
                long lastEndTime = db.getLastSessionEndTime();

                sessionStartTime = System.currentTimeMillis() / 1000;
                db.saveSessionStartTime(sessionStartTime);

                long spawnCount = db.getSpawnCount();

                sessionId = UUID.randomUUID().toString()
                        .toUpperCase();
                long interval = 0;
                // Interval in seconds since the previous session ended. For example, last end 1000
                // and start 1300 give 300. With no recorded end (0), the interval is 0.
                if (lastEndTime > 0) {
                    interval = sessionStartTime - lastEndTime;
                }

                String openSessionEvent = JsonPayloadBuilder.buildSessionSummaryJson(
                        sessionId, userId, sessionStartTime, spawnCount,
                        interval, 0d, 0d);

                Logger.debug(
                        TAG, "Open session event is generated as: \n"
                                + openSessionEvent);

                db.addEvent(openSessionEvent);

                db.setTransactionSuccessful();

                // The flag is set inside the try after setTransactionSuccessful. An exception from
                // any earlier database call leaves the session closed and rolls back.
                setSessionOpened(true);

                Logger.debug(TAG, "Finish openning session");
            } finally {
                db.endTransaction();
            }
        }
    }

    void resumeSession() {

        // Reopens the old session if it closed at most 60 seconds ago, so it keeps its id and
        // start time. Otherwise it starts a fresh session and, with auto upload on, uploads.
        Logger.debug(TAG, "Begin to resume session");

        if (isSessionOpened()) {
            Logger.debug(TAG, "Session is already opened, abort");
            return;
        }

        // For example, sessionEndTime 1000 and now 1045 gives 45, so the old session is reopened.
        // Before any close, sessionEndTime is 0, so the difference is large and a new session
        // opens.
        long currentTime = System.currentTimeMillis() / 1000;

        // a session closed at most 60 seconds ago is reopened
        if (currentTime - sessionEndTime <= 60L) {
            setSessionOpened(true);

            EventDatabase db = EventDatabase.getInstance(appContext);
            // Queuing null drops the pending close event, so the reopened session produces no
            // close record yet.
            db.queueCloseSessionEvent(null);
            Logger.debug(
                    TAG, "Resume decides to reopen the session,"
                            + " queued closed session event is removed.");
        } else {
            Logger.debug(TAG, "Resume decides to open a new session");
            // openSession moves the still-queued close event of the old session into the event
            // table before opening the new one.
            openSession();
            if (autoUpload) {
                upload2();
            }
        }
    }

    void closeSession() {

        // Records the end time and queues, rather than stores, the session-closing event.
        // resumeSession can then cancel it, or openSession can later store it. Calls with no open
        // session only log.
        Logger.debug(TAG, "Begin to close session");
        if (isSessionOpened()) {
            sessionEndTime = System.currentTimeMillis() / 1000;

            String closeSessionEvent = JsonPayloadBuilder.buildSessionStartJson(
                    sessionId, sessionStartTime, sessionEndTime, userId, 0, 0);

            Logger.debug(
                    TAG, "Close session event is generated as:\n"
                            + closeSessionEvent);

            EventDatabase db = EventDatabase.getInstance(appContext);

            if (db.queueCloseSessionEvent(closeSessionEvent)) {
                Logger.debug(TAG, "Close session is queued to db");
                Logger.debug(TAG, "Finish closing session");
            } else {
                Logger.debug(TAG, "Failed to close session");
            }

            // The session is marked closed even when queuing the close event failed.
            setSessionOpened(false);

        } else {
            Logger.debug(TAG, "Session is not opened, abort");
        }

    }

    // Prepares the data and hands the real upload to the worker thread
    void upload2() {

        // Runs on this handler's thread and does the database work. Only the network send is left
        // to the worker's handler.
        Logger.debug(TAG, "Begin to upload");

        // Checks run in this order: an upload already in flight, then a wifi-only setting without
        // wifi, then no pending events. Each one ends the attempt without touching the flag.
        if (isUploading()) {
            Logger.debug(TAG, "Uploading is already in progress, abort");
        } else if (sendOnWifi
                && !DeviceInfo.getNetworkType(appContext).equals("wifi")) {
            Logger.debug(TAG, "Cancel uploading because wifi is not on, abort");
        } else {

            EventDatabase db = EventDatabase.getInstance(appContext);

            // Pending means events not yet tied to a metrics record. A count of zero skips both
            // the transaction and the send.
            if (db.getPendingEventCount() <= 0) {
                Logger.debug(TAG, "No marked for uploading events exists, abort");
            } else {
                db.beginTransaction();
                boolean ok = true;
                try {
                    // The flag is raised before any database work, so a nested call from another
                    // path sees an upload in progress.
                    setUploading(true);

                    long metricsId;

                    // The sequence number is taken inside the transaction, so a rollback also
                    // undoes the increase.
                    long seq = db.increaseUploadNumber();
                    Logger.debug(
                            TAG, "Upload number is increased to "
                                    + Long.toString(seq));

                    // The upload timestamp is in seconds, like the session times.
                    String metrics = JsonPayloadBuilder.buildUploadJson(
                            seq, db.getPendingEvents(), System.currentTimeMillis() / 1000,
                            appKey, appChannel, appSource, appContext);

                    // A metrics id of -1 means the save failed. The events are then left unmarked,
                    // and the transaction rolls back.
                    metricsId = db.saveMetrics(metrics, seq);
                    if (metricsId == -1) {
                        Logger.debug(TAG, "Failed to save metrics to db");
                        ok = false;
                    }
                    Logger.debug(
                            TAG, "Save metrics to db with metrics id: "
                                    + Long.toString(metricsId));

                    if (ok) {
                        // Ties the pending events to this metrics id, so the next pending count
                        // excludes them.
                        ok = db.markEvents(metricsId);
                        Logger.debug(
                                TAG, "Mark events with metrics id "
                                        + Long.toString(metricsId));
                    }

                    if (ok) {
                        db.setTransactionSuccessful();
                    } else {
                        Logger.debug(TAG, "Failed to prepare uploading, rollback");
                        setUploading(false);
                    }

                } finally {
                    db.endTransaction();
                }

                // The upload JSON is read from the database only after a committed transaction.
                // Message 0 carries it with the endpoint to the worker, and the flag stays raised
                // until a reset message arrives.
                if (ok) {
                    String ms = db.getUploadJson();
                    Logger.debug(
                            TAG, "Generate json string for uploading:\n"
                                    + ms);

                    // message 0 asks the worker handler to upload
                    Message msg = workerHandler.obtainMessage(
                            0,
                            new DATracker.Pair2(
                                    ms, "https://analytics.example/receiver"));
                    if (workerHandler.sendMessage(msg)) {
                        Logger.debug(
                                TAG, "Finish preparing, launch real uploading ...");
                    } else {
                        Logger.debug(
                                TAG, "Failed to launch real uploading, abort");
                        // If the worker queue refuses the message, the flag is cleared. The
                        // metrics stay in the database, already marked.
                        setUploading(false);
                    }
                }
            }
        }
    }

    void login(String userId) {

        // Switches the stored user id and records a login event. It records a signup event too
        // when the id changes. Null or empty input becomes "".
        String oldUserId = this.userId;

        if (TextUtils.isEmpty(userId)) {
            userId = "";
        }

        this.userId = userId;

        EventDatabase db = EventDatabase.getInstance(appContext);
        db.saveUserId(userId);

        // Saved after userId is updated, so the login event carries the new id.
        saveEvent("ie", "da_u_login", 0, 0, 0, "", "", null, false);

        // For example, old "" and new "42" store both da_u_login and da_u_signup with oldUserId ""
        // and newUserId "42". Logging in again as "42" stores only da_u_login.
        if (!oldUserId.equals(userId)) {
            Map<String, String> extra = new HashMap<String, String>();
            extra.put("oldUserId", oldUserId);
            extra.put("newUserId", userId);
            saveEvent(
                    "ie", "da_u_signup", 0, 0, 0, "", "", extra, false);
        }
    }

    void logout() {
        // The logout event is saved before the id is cleared, so it still carries the logged-out
        // user's id.
        saveEvent("ie", "da_u_logout", 0, 0, 0, "", "", null, false);

        this.userId = "";
        EventDatabase db = EventDatabase.getInstance(appContext);
        db.saveUserId(userId);
    }

    void scheduleUpload() {

        // Two independent triggers. An immediate upload runs when the stored event count exceeds
        // the threshold. A delayed MSG_UPLOAD is queued once per interval.
        long count = EventDatabase.getInstance(appContext).getEventCount();
        // The count is the total in the database, read before either check.
        if (Config.getInstance().isThresholdUploadEnabled() && count > Config.getInstance().getUploadThreshold()) {
            upload2();
        }

        if (Config.getInstance().isIntervalUploadEnabled()) {
            long delta = Config.getInstance().getUploadInterval();
            long now = System.currentTimeMillis();
            // For example, with a 30000 ms interval, an event at time T queues an upload for
            // T+30000. Events before T+30000 queue nothing more, and the first event after that
            // queues the next one.
            if (now - lastUploadTime < delta) {
                return;
            }

            // The message goes to this handler, so the later upload also runs on this thread
            // through handleMessage.
            sendMessageDelayed(obtainMessage(MSG_UPLOAD), delta);
            Logger.debug(
                    TAG, String.format("call upload() after %d ms", delta));
            lastUploadTime = now;
        }
    }

    void requestActivation() {

        String queryString;

        EventDatabase db = EventDatabase.getInstance(appContext);
        if (db.isActivated()) {
            queryString = "This App has already been activated, abort";
        } else {
            String ms = JsonPayloadBuilder.buildActivationJson(
                    appContext, appKey, appChannel, appSource);
            Logger.debug(TAG, "Generate campaign info as " + ms);

            // A null or empty payload is not sent. Either way, the outcome is only logged.
            if (ms == null || ms.length() == 0) {
                queryString = "Campaign info is invalid, abort";
            } else {
                // message 1 asks the worker handler to send the activation
                boolean ok = workerHandler.sendMessage(workerHandler.obtainMessage(
                        1, ms));
                queryString = ok ? "Sending activation message ..."
                        : "Failed to start sending activation message";
            }
        }

        Logger.debug(TAG, queryString);
    }

    void sendActivationEvent() {

        String queryString;

        EventDatabase db = EventDatabase.getInstance(appContext);
        if (db.isAppActivated()) {
            queryString = "This App has already been app_activated, abort";
        } else {
            String ms = JsonPayloadBuilder.buildActivationJson(
                    appContext, appKey, appChannel, appSource);
            Logger.debug(TAG, "Generate app activation info as " + ms);

            if (ms == null || ms.length() == 0) {
                queryString = "app activation info is invalid, abort";
            } else {
                Map<String, String> extra = new HashMap<String, String>();
                JsonPayloadBuilder.jsonToMap(ms, extra);
                saveEvent(
                        "ie", "da_activate", 0, 0, 0, "", "", extra, false);
                // The app is marked only after the event has been saved, so an empty payload
                // leaves it unmarked and a later init tries again.
                db.markAppActivated();
                queryString = "Mark app as app_activated";
            }
        }

        Logger.debug(TAG, queryString);
    }

    public void startLocationUpdates() {
        // Needs either coarse or fine location permission. It takes a last-known fix and registers
        // the listener for GPS and, when GPS gave no fix, for the network provider.
        int coarseLocationPermission = appContext.getPackageManager().checkPermission(
                Manifest.permission.ACCESS_COARSE_LOCATION, appContext.getPackageName());
        int fineLocationPermission = appContext.getPackageManager().checkPermission(
                Manifest.permission.ACCESS_FINE_LOCATION, appContext.getPackageName());
        // Only returns early when both permissions are missing. Either one is enough to go on.
        if (coarseLocationPermission != PackageManager.PERMISSION_GRANTED &&
                fineLocationPermission != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationManager = (LocationManager) appContext.getSystemService(appContext.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        // Only enabled providers are listed, so a provider that is switched off is never
        // registered.
        List<String> providers = locationManager.getProviders(true);
        Location location = null;
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // GPS updates are requested at least 15000 ms and 10 m apart. They are registered even
            // when the last-known GPS fix is null.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 15000, 10.0f,
                    locationListener);
            Logger.debug(TAG, "Location service is provided by gps");
        }
        // The network provider is also registered only if GPS was absent or had no last-known fix.
        // In the second case, both providers deliver updates to the same listener.
        if (location == null && providers.contains(LocationManager.NETWORK_PROVIDER)) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 10.0f,
                    locationListener);
            Logger.debug(TAG, "Location service is provided by network");
        }
        // A null result keeps any earlier fix rather than clearing it.
        if (location != null) {
            lastLocation = location;
        }
    }

    public void stopLocationUpdates() {
        // Applies the same permission test as startLocationUpdates, then unregisters the listener
        // from every provider it was added to.
        int coarseLocationPermission = appContext.getPackageManager().checkPermission(
                Manifest.permission.ACCESS_COARSE_LOCATION, appContext.getPackageName());
        int fineLocationPermission = appContext.getPackageManager().checkPermission(
                Manifest.permission.ACCESS_FINE_LOCATION, appContext.getPackageName());
        if (coarseLocationPermission != PackageManager.PERMISSION_GRANTED &&
                fineLocationPermission != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (locationManager == null) {
            return;
        }
        locationManager.removeUpdates(locationListener);
        // Cleared so a second stop returns early and a later start fetches the service again.
        locationManager = null;
        Logger.debug(TAG, "Location service is stopped.");
    }

    /**
     * Single listener shared by both providers. Only onLocationChanged changes state, and the
     * other callbacks just log.
     */
    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            // Null fixes are ignored, so lastLocation only ever moves to a real fix.
            if (location != null) {
                lastLocation = location;
            }
            Logger.debug(LocationListener.class.getSimpleName(), "onLocationChanged is called");
        }

        @Override
        public void onProviderDisabled(String provider) {
            Logger.debug(LocationListener.class.getSimpleName(), "onProviderDisabled is called: " + provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Logger.debug(LocationListener.class.getSimpleName(), "onProviderEnabled is called: " + provider);

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Logger.debug(
                    LocationListener.class.getSimpleName(), "onStatusChanged is called. provider: " + provider
                            + ", status: " + status);
        }
    };

    public String getUserId() {
        return userId;
    }

    public String getAppKey() {
        return appKey;
    }

    @Override
    public void handleMessage(Message msg) {

        // The base Handler.handleMessage does nothing, so this call has no effect on dispatch.
        super.handleMessage(msg);

        try {
            switch (msg.what) {
                // There is no break, so after deleting uploaded data, execution falls through to
                // the reset case and the uploading flag is also cleared.
                case MSG_DELETE_UPLOADED:

                    EventDatabase db = EventDatabase.getInstance(appContext);
                    db.deleteUploadedData();
                    Logger.debug(TAG, "Uploaded data is deleted from db");

                case MSG_UPLOAD_RESET:

                    setUploading(false);

                    break;

                case MSG_ACTIVATE:

                    requestActivation();

                    break;

                case MSG_MARK_ACTIVATED:

                    // Reuses the db local declared in the MSG_DELETE_UPLOADED case, whose scope
                    // covers the whole switch.
                    db = EventDatabase.getInstance(appContext);
                    db.markActivated();

                    Logger.debug(TAG, "Mark app as activated");

                    break;

                case MSG_CLOSE_SESSION:

                    closeSession();

                    break;

                case MSG_OPEN_SESSION:

                    openSession();

                    break;

                case MSG_RESUME_SESSION:

                    resumeSession();

                    break;

                case MSG_UPLOAD:

                    upload2();

                    break;

                case MSG_TRACK_EVENT: {
                    // msg.obj must be a TrackEvent. Its isCheckSession value decides whether the
                    // event is dropped while no session is open.
                    TrackEvent event = (TrackEvent) msg.obj;
                    String type = event.getType();
                    String eventId = event.getEventId();
                    // The caller's event id travels in the attributes (TrackEvent); durations come from trackTimer.
                    int duration = 0;
                    double lat = event.getLatitude();
                    double lng = event.getLongitude();
                    String shortString = event.getShortString();
                    String longString = event.getLongString();
                    Map<String, String> extra = event.getExtra();
                    boolean f = event.isCheckSession();
                    this.saveEvent(
                            type, eventId, duration, lat, lng, shortString,
                            longString, extra, f);
                    break;
                }

                case MSG_INIT:
                    init();
                    break;
                case MSG_LOGIN: {
                    // msg.obj is the new user id as a String, and may be null or empty.
                    String userId = (String) msg.obj;
                    this.login(userId);
                    Logger.debug(TAG, "Login as " + userId);
                    break;
                }
                case MSG_LOGOUT: {
                    this.logout();
                    Logger.debug(TAG, "Login out");
                    break;
                }
                case MSG_MISSION_BEGIN: {
                    String origMission = (String) msg.obj;
                    this.trackMissionBegin(origMission);
                    Logger.info(TAG, "Mission " + origMission + " began");
                    break;
                }
                case MSG_MISSION_END: {
                    String origMission = (String) msg.obj;
                    this.trackMissionAccomplish(origMission);
                    Logger.info(TAG, "Mission " + origMission + " accomplished");
                    break;
                }
                case MSG_MISSION_FAIL: {
                    // msg.obj is a Pair2 of mission id and failure reason, both Strings.
                    DATracker.Pair2 fMission = (DATracker.Pair2) msg.obj;
                    String missionId = (String) fMission.first;
                    this.trackMissionFailure(missionId, (String) fMission.second);
                    Logger.info(TAG, "Mission " + missionId + " failed");
                    break;
                }
                case MSG_SET_AUTO_UPLOAD: {
                    // msg.obj is a Boolean. A null value would fail when unboxed in the setter and
                    // end up in the catch below.
                    Boolean on = (Boolean) msg.obj;
                    this.setAutoUpload(on);
                    Logger.debug(TAG, "Set auto upload on as " + on);
                    break;
                }
                case MSG_SET_SEND_ON_WIFI: {
                    Boolean on = (Boolean) msg.obj;
                    this.setSendOnWifi(on);
                    Logger.debug(TAG, "Set send on wifi on as " + on);
                    break;
                }
                case MSG_LOCATION: {
                    // msg.obj is a Pair2 of two Doubles, latitude then longitude. A 0,0 pair is
                    // replaced by lastLocation in saveEvent.
                    DATracker.Pair2 location = (DATracker.Pair2) msg.obj;
                    this.saveEvent(
                            "ie", "da_location", 0, ((Double) location.first).doubleValue(),
                            ((Double) location.second).doubleValue(), "", "",
                            null, false);
                    break;
                }
                case MSG_SCREEN: {
                    String screenName = (String) msg.obj;
                    Map<String, String> extra = new HashMap<String, String>();
                    extra.put("screenName", screenName);
                    // The old name is read before the field is updated. For example, screens A
                    // then B give a second event with screenName B and lastScreenName A.
                    extra.put("lastScreenName", lastScreenName);
                    lastScreenName = screenName;
                    this.saveEvent(
                            "ie", "da_screen", 0, 0, 0, "", "", extra, false);
                    break;
                }
                case MSG_APP_ACTIVE:
                    this.onBecomeActive();
                    break;
                case MSG_APP_BACKGROUND:
                    this.onEnterBackground();
                    break;
                case MSG_TIMER: {
                    // msg.obj is a Pair2 of the event id String and the TimeUnit for the timer.
                    DATracker.Pair2 p = (DATracker.Pair2) msg.obj;
                    this.startTimer((String) p.first, (TimeUnit) p.second);
                    break;
                }
                case MSG_REGISTER_SUPER: {
                    // Unchecked cast. A map with non-String values only fails later, where the
                    // values are used as Strings.
                    Map<String, String> p = (Map<String, String>) msg.obj;
                    this.registerSuperProperties(p);
                    break;
                }
                case MSG_REGISTER_ONCE: {
                    Map<String, String> p = (Map<String, String>) msg.obj;
                    this.registerSuperPropertiesOnce(p);
                    break;
                }
                case MSG_UNREGISTER_SUPER: {
                    String p = (String) msg.obj;
                    this.unregisterSuperProperty(p);
                    break;
                }
                case MSG_CLEAR_SUPER_PROPERTIES: {
                    this.clearSuperProperties();
                    break;
                }

                // for Profile methods
                case MSG_PROFILE_SET: {
                    // msg.obj is a Map of profile properties. The set and set-once cases differ
                    // only in the $type written.
                    Map<String, String> profileSetProperties = (Map<String, String>) msg.obj;
                    sendProfileMap(profileSetProperties, "profile_set");
                    break;
                }
                case MSG_PROFILE_SET_KV: {
                    // msg.obj is a Pair2 holding the property key and value, both Strings.
                    DATracker.Pair2 profileSetKV = (DATracker.Pair2) msg.obj;
                    sendProfileProperty((String) profileSetKV.first, (String) profileSetKV.second, "profile_set");
                    break;
                }
                case MSG_PROFILE_SET_ONCE: {
                    Map<String, String> profileSetOnceProperties = (Map<String, String>) msg.obj;
                    sendProfileMap(profileSetOnceProperties, "profile_set_once");
                    break;
                }
                case MSG_PROFILE_SET_ONCE_KV: {
                    DATracker.Pair2 profileSetOnceKV = (DATracker.Pair2) msg.obj;
                    sendProfileProperty((String) profileSetOnceKV.first, (String) profileSetOnceKV.second,
                            "profile_set_once");
                    break;
                }
                case MSG_PROFILE_UNSET: {
                    // msg.obj is the key of the profile property to unset.
                    String propertyValue = (String) msg.obj;
                    unsetProfile(propertyValue);
                    break;
                }
                case MSG_PROFILE_DELETE: {
                    deleteProfile();
                    break;
                }
                case MSG_CHARGES: {
                    // msg.obj is a Pair2 of the revenue as a Double and a property Map.
                    DATracker.Pair2 amountData = (DATracker.Pair2) msg.obj;
                    trackCharges(((Double) amountData.first).doubleValue(),
                            (Map<String, String>) amountData.second);
                    break;
                }
                case MSG_CHARGES_CLEAR: {
                    clearProfileCharges();
                    break;
                }
                case MSG_PROFILE_COMMON: {
                    // msg.obj is a JSONObject, and sendCommonProfile adds $type to it directly.
                    JSONObject profileCommon  = (JSONObject) msg.obj;
                    sendCommonProfile(profileCommon);
                    break;
                }
                case MSG_CLEAR_TIMERS: {
                    clearTimers();
                    break;
                }

                // Unknown codes are only logged, including any what value not in the list above.
                default:
                    Logger.debug(
                            SessionHandler.class.getName(), String.format(
                                    "Can't handle this message：%d", msg.what));
                    break;
            }
        } catch (Throwable th) {
            // Only the exception's text is logged, and the message is otherwise dropped without a
            // retry.
            Logger.debug(
                    TAG, "Exception occurs, name: " + th.toString()
                            +
                            " reason: " + th.getLocalizedMessage());
        }
    }

}
