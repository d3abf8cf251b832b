/*
 * Keeps the SDK's local SQLite store in four tables: friend notify times, string key/value prefs,
 * timestamped statistic events and float message ids. One helper instance is created through
 * getOrCreateInstance and registers itself as an account listener, so logout or an account change
 * closes and deletes the whole database file. onCreate builds the version-3 schema directly, while
 * onUpgrade chains per-version steps for older files. Public data methods are synchronized on the
 * instance, and most writes run in a transaction whose errors are logged rather than thrown.
 */
package im.yixin.gamesdk.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import im.yixin.common.log.Logger;
import im.yixin.gamesdk.api.YXGameApi;
import im.yixin.gamesdk.api.YXGameApiFactory;
import im.yixin.gamesdk.authorization.AccountStateListener;
import im.yixin.gamesdk.authorization.LoginManager;
import im.yixin.gamesdk.bootstrap.SdkInitializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SdkDatabase extends SQLiteOpenHelper implements AccountStateListener {
    private static final String DB_NAME = "yx_game_sdk_fw.db";
    /**
     * Stays null until getOrCreateInstance runs; getInstance and resetDatabase read it directly.
     */
    private static SdkDatabase instance;
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing files, so each new version
     * needs its own step in the onUpgrade switch and its tables in onCreate.
     */
    private static final int DB_VERSION = 3;

    private SdkDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // Registering here ties the database's lifetime to the logged-in account through onLogout
        // and onAccountChange.
        LoginManager.getInstance().getAccountManager().addAccountStateListener(this);
    }

    public static SdkDatabase getInstance() {
        return instance;
    }

    /**
     * Only the first call's context is used; later calls return the same instance whatever the
     * argument.
     */
    public static SdkDatabase getOrCreateInstance(Context context) {
        if (instance == null) {
            instance = new SdkDatabase(context);
        }
        return instance;
    }

    static class FriendTable implements BaseColumns {
        public static final String TABLE_NAME = "friend";

        public static final String COLUMN_ACCOUNT_ID = "account_id";
        public static final String COLUMN_LAST_NOTIFY_TIME = "last_notify_time";

        public static String createTableSql() {
            // The unique index from createAccountIndexSql lets saveFriendNotifyTime replace an
            // existing row for the same account instead of adding a second one.
            return "create table " + TABLE_NAME + "(" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    COLUMN_ACCOUNT_ID + " TEXT," +
                    COLUMN_LAST_NOTIFY_TIME + " BITINT);";
        }

        public static String createAccountIndexSql() {
            return "create UNIQUE index account_index on " + TABLE_NAME + "(" + COLUMN_ACCOUNT_ID + ");";
        }

        public static String dropAccountIndexSql() {
            return "drop index if exists account_index;";
        }
    }

    static class PrefTable implements BaseColumns {
        public static final String TABLE_NAME = "pref";

        public static final String COLUMN_KEY = "key";
        public static final String COLUMN_VALUE = "value";

        public static String createTableSql() {
            // This table has no _ID column and rows are identified only by key. The unique
            // key_index makes savePref overwrite the earlier value stored for a key.
            return "create table " + TABLE_NAME + "(" +
                    COLUMN_KEY + " TEXT," +
                    COLUMN_VALUE + " TEXT);";
        }

        public static String createKeyIndexSql() {
            return "create UNIQUE index key_index on " + TABLE_NAME + "(" + COLUMN_KEY + ");";
        }

        public static String dropKeyIndexSql() {
            return "drop index if exists key_index;";
        }
    }

    static class StatisticsTable implements BaseColumns {
        public static final String TABLE_NAME = "statistics";

        public static final String COLUMN_EVENT = "event";
        public static final String COLUMN_TIME = "time";

        public static String createTableSql() {
            // loadStatistics reads columns by position and relies on this order: _id at 0, event
            // at 1, time at 2.
            return "create table " + TABLE_NAME + "(" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    COLUMN_EVENT + " TEXT," +
                    COLUMN_TIME + " BITINT);";
        }
    }

    static class FloatMessagesTable implements BaseColumns {
        public static final String TABLE_NAME = "float_messages";

        public static final String COLUMN_MESSAGE_ID = "message_id";

        public static String createTableSql() {
            // message_id has no unique index, so inserting the same id twice stores two rows.
            return "create table " + TABLE_NAME + "(" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    COLUMN_MESSAGE_ID + " TEXT);";
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.debug(SdkDatabase.class, "create database");

        // A fresh database gets every table and index of the current version here, so onUpgrade
        // runs only for files created at version 1 or 2.
        db.execSQL(FriendTable.createTableSql());
        db.execSQL(FriendTable.createAccountIndexSql());
        db.execSQL(PrefTable.createTableSql());
        db.execSQL(PrefTable.createKeyIndexSql());
        db.execSQL(StatisticsTable.createTableSql());
        db.execSQL(FloatMessagesTable.createTableSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug(SdkDatabase.class, "upgrade database oldVersion :" + oldVersion + ", newVersion:" + newVersion);

        // Cases fall through. From version 1, upgradeToVersion2 runs and, only if it returns true,
        // control drops into case 2 for upgradeToVersion3. From version 2, only the latter runs. A
        // failed step breaks out and skips every later step.
        switch (oldVersion) {
            case 1:
                if (!upgradeToVersion2(db, oldVersion, newVersion))
                    break;
            case 2:
                if (!upgradeToVersion3(db, oldVersion, newVersion))
                    break;
            default:
                break;
        }
    }


    private boolean upgradeToVersion2(SQLiteDatabase db, int oldVersion, int newVersion) {
        // When the target is not past version 1, the step is skipped and returns true, so the
        // chain still goes on.
        if (newVersion > 1) {
            Logger.debug(SdkDatabase.class, "upgradeVersion2");
            db.beginTransaction();
            try {
                // Indexes are dropped with "if exists" and then recreated, so the step works
                // whether or not the old file had them. Creating a unique index fails if duplicate
                // account ids or keys are already stored, which sends control to the catch below.
                db.execSQL(FriendTable.dropAccountIndexSql());
                db.execSQL(FriendTable.createAccountIndexSql());

                db.execSQL(PrefTable.dropKeyIndexSql());
                db.execSQL(PrefTable.createKeyIndexSql());

                db.setTransactionSuccessful();
            } catch (Throwable t) {
                Logger.error(SdkDatabase.class, t.getMessage(), t);
                // Returning from catch still runs finally, and endTransaction without
                // setTransactionSuccessful rolls back the index changes.
                return false;
            } finally {
                db.endTransaction();
            }
        }
        return true;
    }

    private boolean upgradeToVersion3(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > 2) {
            Logger.debug(SdkDatabase.class, "upgradeVersion3");
            db.beginTransaction();
            try {
                // Adds the one table that version 2 lacks, matching what onCreate builds for new
                // files.
                db.execSQL(FloatMessagesTable.createTableSql());
                db.setTransactionSuccessful();
            } catch (Throwable t) {
                Logger.error(SdkDatabase.class, t.getMessage(), t);
                return false;
            } finally {
                db.endTransaction();
            }
        }

        return true;
    }

    /**
     * Adds every stored account to the caller's map, overwriting values for keys already present
     * but never removing others. The unique index gives at most one row per account.
     */
    public synchronized void loadFriendNotifyTimes(Map<String, Long> friends) {
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.query(FriendTable.TABLE_NAME, null, null, null, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String accountId = cursor.getString(cursor.getColumnIndex(FriendTable.COLUMN_ACCOUNT_ID));
                    long lastNotifyTime = cursor.getLong(cursor.getColumnIndex(FriendTable.COLUMN_LAST_NOTIFY_TIME));

                    friends.put(accountId, lastNotifyTime);
                }
            } finally {
                cursor.close();
            }
        }
    }

    public synchronized void saveFriendNotifyTime(String accountId, long lastNotifyTime) {
        SQLiteDatabase db = getWritableDatabase();

        try {
            db.beginTransaction();

            ContentValues contentValues = new ContentValues();
            contentValues.put(FriendTable.COLUMN_ACCOUNT_ID, accountId);
            contentValues.put(FriendTable.COLUMN_LAST_NOTIFY_TIME, lastNotifyTime);
            // replace works as an upsert: with the unique account index, a row with the same
            // account_id is deleted and the new one inserted under a new _ID. On failure the error
            // is logged, the transaction ends without being marked successful, and the caller is
            // not told.
            db.replace(FriendTable.TABLE_NAME, null, contentValues);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error(SdkDatabase.class, "保存数据出错", e);
        } finally {
            db.endTransaction();
        }
    }

    public synchronized String getPref(String key) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(PrefTable.TABLE_NAME, new String[]{PrefTable.COLUMN_VALUE},
                PrefTable.COLUMN_KEY + "=?", new String[]{String.valueOf(key)}, null, null, null);
        if (cursor == null) {
            // A null cursor and a missing row both give an empty string rather than null, which
            // SdkPreferences treats as not set.
            return "";
        }

        try {
            if (cursor.moveToFirst()) {
                // A row whose value column holds NULL returns null here, not the empty string.
                return cursor.getString(0);
            }
        } finally {
            cursor.close();
        }

        return "";
    }

    public synchronized void savePref(String key, String value) {
        SQLiteDatabase db = getWritableDatabase();

        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(PrefTable.COLUMN_KEY, key);
            values.put(PrefTable.COLUMN_VALUE, value);
            // Upsert on the unique key index: saving key a twice leaves one row holding the latest
            // value.
            db.replace(PrefTable.TABLE_NAME, null, values);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error(SdkDatabase.class, "保存数据出错", e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns an empty list when the table has no rows. Ids come back in the order the query
     * yields them, with duplicates kept.
     */
    public synchronized List<String> loadFloatMessageIds() {
        SQLiteDatabase db = getReadableDatabase();

        List<String> result = new ArrayList<>();
        Cursor cursor = db.query(FloatMessagesTable.TABLE_NAME, new String[]{FloatMessagesTable.COLUMN_MESSAGE_ID}, null,
                null, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String messageId = cursor.getString(0);
                    result.add(messageId);
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    public synchronized void insertFloatMessage(String messageId) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues(1);
        values.put(FloatMessagesTable.COLUMN_MESSAGE_ID, messageId);

        db.insert(FloatMessagesTable.TABLE_NAME, null, values);
    }

    public synchronized void insertStatistic(String event) {
        SQLiteDatabase db = getWritableDatabase();

        try {
            db.beginTransaction();

            ContentValues values = new ContentValues(2);
            values.put(StatisticsTable.COLUMN_EVENT, event);
            // The event is stamped here in epoch milliseconds, which is the value
            // deleteStatisticsBefore compares against.
            values.put(StatisticsTable.COLUMN_TIME, System.currentTimeMillis());

            db.insert(StatisticsTable.TABLE_NAME, null, values);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error(SdkDatabase.class, "保存数据出错", e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Groups all stored event times by event name. Rows are sorted by event only, so rows
     * (login,100), (pay,150), (login,200) give {login=[100,200], pay=[150]}, with the times inside
     * one event in whatever order the query returns them.
     */
    public synchronized HashMap<String, ArrayList<Long>> loadStatistics() {
        SQLiteDatabase db = getWritableDatabase();

        HashMap<String, ArrayList<Long>> result = new HashMap<>();
        Cursor cursor = db.query(StatisticsTable.TABLE_NAME, null, null, null, null, null, StatisticsTable.COLUMN_EVENT + " ASC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String event = cursor.getString(1);
                    long time = cursor.getLong(2);
                    ArrayList<Long> times = result.get(event);
                    if (times == null) {
                        times = new ArrayList<>();
                    }

                    times.add(time);
                    // Storing the list on each pass covers the first row of an event; on later
                    // rows the same list is stored again.
                    result.put(event, times);
                }
            } finally {
                cursor.close();
            }
        }

        return result;
    }

    public synchronized void deleteStatisticsBefore(long time) {
        // A negative cutoff does nothing. Otherwise the condition is inclusive, so a cutoff of
        // 1000 also removes an event stamped exactly 1000.
        if (time < 0) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();

        try {
            db.beginTransaction();
            db.delete(StatisticsTable.TABLE_NAME, StatisticsTable.COLUMN_TIME + "<=" + time, null);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error(SdkDatabase.class, "保存数据出错", e);
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onLogout() {
        // Both account callbacks wipe the database, so stored data does not carry over to the next
        // account.
        resetDatabase();
    }

    @Override
    public void onAccountChange() {
        resetDatabase();
    }

    public synchronized void resetDatabase() {
        YXGameApi api = YXGameApiFactory.get();

        // Closes the helper's connection before the file is deleted. The next getReadableDatabase
        // or getWritableDatabase call opens a new file and runs onCreate.
        getInstance().getReadableDatabase().close();
        getInstance().getWritableDatabase().close();
        // The file is deleted only when an API instance exists and the host context is set;
        // otherwise the connection is closed but the data stays.
        if (api != null) {
            Context context = SdkInitializer.getHostContext();
            if (context != null) {
                context.deleteDatabase(DB_NAME);
            }
        }
    }
}
