package com.netease.mobidroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.netease.mobidroid.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tracker's SQLite store. Events wait in "events" until an upload takes them: upload2 saves the
 * batch in "metrics" and marks its events with the batch id; after the collector accepted the batch
 * deleteUploadedData removes both, after a failure they stay and go with the next upload. Per-app
 * values (user id, super properties, the queued session close, counters, activation flags) are rows
 * of "state", under the app key.
 */
final class EventDatabase extends SQLiteOpenHelper {
    private static final String TAG = "DA.EventDatabase";
    private static final String NAME = "mobidroid.db";
    private static EventDatabase instance;

    private final Context context;
    private String appKey = "";

    private EventDatabase(Context context) {
        super(context, NAME, null, 1);
        this.context = context;
    }

    static synchronized EventDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new EventDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, event TEXT NOT NULL,"
                + " metrics_id INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE metrics (_id INTEGER PRIMARY KEY AUTOINCREMENT, seq INTEGER NOT NULL,"
                + " payload TEXT NOT NULL)");
        db.execSQL("CREATE TABLE state (app_key TEXT NOT NULL, name TEXT NOT NULL, value TEXT,"
                + " PRIMARY KEY (app_key, name))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    private String get(String name) {
        Cursor c = getReadableDatabase().rawQuery("SELECT value FROM state WHERE app_key = ? AND name = ?",
                new String[] {appKey, name});
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    private boolean put(String name, String value) {
        ContentValues values = new ContentValues();
        values.put("app_key", appKey);
        values.put("name", name);
        values.put("value", value);
        return getWritableDatabase().insertWithOnConflict("state", null, values,
                SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    private void remove(String name) {
        getWritableDatabase().delete("state", "app_key = ? AND name = ?", new String[] {appKey, name});
    }

    private long getLong(String name) {
        String value = get(name);
        return value == null ? 0 : Long.parseLong(value);
    }

    private long increase(String name) {
        long value = getLong(name) + 1;
        put(name, String.valueOf(value));
        return value;
    }

    private long count(String sql) {
        Cursor c = getReadableDatabase().rawQuery(sql, null);
        try {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    String getUserId() {
        return get("userId");
    }

    void saveUserId(String userId) {
        put("userId", userId);
    }

    String getSuperProperties() {
        return get("superProperties");
    }

    void saveSuperProperties(String json) {
        put("superProperties", json);
    }

    boolean addEvent(String json) {
        if (json == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("event", json);
        return getWritableDatabase().insert("events", null, values) != -1;
    }

    long getEventCount() {
        return count("SELECT COUNT(*) FROM events");
    }

    long getDatabaseSize() {
        return context.getDatabasePath(NAME).length();
    }

    /** The queued close of the last session, taken off the queue; null when none is queued. */
    String popCloseSessionEvent() {
        String json = get("closeSessionEvent");
        if (json != null) {
            remove("closeSessionEvent");
        }
        return json;
    }

    /** Queues the close event of the session just ended and records its end time; null drops the queued one. */
    boolean queueCloseSessionEvent(String json) {
        if (json == null) {
            remove("closeSessionEvent");
            return true;
        }
        return put("closeSessionEvent", json)
                && put("lastSessionEndTime", String.valueOf(System.currentTimeMillis() / 1000));
    }

    long getLastSessionEndTime() {
        return getLong("lastSessionEndTime");
    }

    /** Records a session start (s) and counts it. */
    void saveSessionStartTime(long startTime) {
        put("sessionStartTime", String.valueOf(startTime));
        increase("spawnCount");
    }

    long getSpawnCount() {
        return getLong("spawnCount");
    }

    void beginTransaction() {
        getWritableDatabase().beginTransaction();
    }

    void setTransactionSuccessful() {
        getWritableDatabase().setTransactionSuccessful();
    }

    void endTransaction() {
        getWritableDatabase().endTransaction();
    }

    long getPendingEventCount() {
        return count("SELECT COUNT(*) FROM events WHERE metrics_id = 0");
    }

    JSONArray getPendingEvents() {
        JSONArray events = new JSONArray();
        Cursor c = getReadableDatabase().rawQuery("SELECT event FROM events WHERE metrics_id = 0 ORDER BY _id",
                null);
        try {
            while (c.moveToNext()) {
                try {
                    events.put(new JSONObject(c.getString(0)));
                } catch (JSONException e) {
                    Logger.debug(TAG, "Skips a stored event that is no JSON: " + c.getString(0));
                }
            }
        } finally {
            c.close();
        }
        return events;
    }

    long increaseUploadNumber() {
        return increase("uploadNumber");
    }

    /** Saves one upload batch; its id, or -1. */
    long saveMetrics(String json, long seq) {
        if (json == null) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("seq", seq);
        values.put("payload", json);
        return getWritableDatabase().insert("metrics", null, values);
    }

    /** Marks the pending events as part of batch {@code metricsId}. */
    boolean markEvents(long metricsId) {
        ContentValues values = new ContentValues();
        values.put("metrics_id", metricsId);
        return getWritableDatabase().update("events", values, "metrics_id = 0", null) > 0;
    }

    /** The batches not yet accepted by the collector, as one JSON array. */
    String getUploadJson() {
        StringBuilder json = new StringBuilder("[");
        Cursor c = getReadableDatabase().rawQuery("SELECT payload FROM metrics ORDER BY _id", null);
        try {
            while (c.moveToNext()) {
                json.append(json.length() > 1 ? "," : "").append(c.getString(0));
            }
        } finally {
            c.close();
        }
        return json.append(']').toString();
    }

    /** Drops the batches the collector accepted and their events. */
    void deleteUploadedData() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("events", "metrics_id != 0", null);
        db.delete("metrics", null, null);
    }

    boolean isActivated() {
        return get("activated") != null;
    }

    void markActivated() {
        put("activated", "1");
    }

    boolean isAppActivated() {
        return get("appActivated") != null;
    }

    void markAppActivated() {
        put("appActivated", "1");
    }
}
