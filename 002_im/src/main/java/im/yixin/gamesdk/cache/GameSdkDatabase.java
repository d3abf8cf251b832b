/*
 * Keeps the SDK's local data in one SQLite file through a single shared helper. Friend notify
 * times and string prefs are upserted by replace against unique indexes. Statistics events are
 * appended with a timestamp, then read back grouped by event or purged by time, and float message
 * ids are appended and listed. Each read and write method is synchronized on the instance. The
 * constructor registers for account callbacks, so a logout or account change closes the
 * connections and may delete the file, which SQLiteOpenHelper rebuilds through onCreate on the
 * next open.
 */
package im.yixin.gamesdk.cache;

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
import im.yixin.gamesdk.authorization.AuthManager;
import im.yixin.gamesdk.plugin.PluginHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameSdkDatabase extends SQLiteOpenHelper implements AccountStateListener {

    /**
     * The one shared helper, set by the first getInstance call; peekInstance returns it as is,
     * which is null before that call.
     */
    private static GameSdkDatabase instance;

    private static final String DB_NAME = "yx_game_sdk_fw.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version, and that switch
     * only has steps for old versions 1 and 2, so a new version needs its own step there.
     */
    private static final int DB_VERSION = 3;

    /**
     * Private so instances come only from getInstance; registering here is what routes onLogout
     * and onAccountChange to clearDatabase.
     */
    private GameSdkDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        AuthManager authManager = im.yixin.gamesdk.authorization.AuthManager.getInstance();
        authManager.getAccountManager().registerStateListener(this);
    }

    public static GameSdkDatabase peekInstance() {
        return instance;
    }

    /**
     * The context is used only on the first call; later calls return the existing helper whatever
     * context they pass.
     */
    public static GameSdkDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new GameSdkDatabase(context);
        }
        return instance;
    }

    /**
     * Columns are created in the order _id, event, time, and loadStatistics reads event and time
     * by the positions 1 and 2, so that order must be kept. The time column holds
     * System.currentTimeMillis() values written by insertStatistic.
     */
    static class StatisticsTable implements BaseColumns {
        public final static String TABLE_NAME = "statistics";
        // columns
        public final static String COLUMN_EVENT = "event";
        public final static String COLUMN_TIME = "time";

        public static String createTableSql() {
            return "create table " + TABLE_NAME + "(" +
                    _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    COLUMN_EVENT + " TEXT," +
                    COLUMN_TIME + " BITINT);";
        }
    }

    /**
     * There is no _id column, so a row is identified by its key alone; key_index makes the key
     * unique, which lets savePref's replace overwrite a row instead of adding one.
     */
    static class PrefTable implements BaseColumns {
        public final static String TABLE_NAME = "pref";
        // columns
        public final static String COLUMN_KEY = "key";
        public final static String COLUMN_VALUE = "value";

        public static String createTableSql() {
            return "create table " + TABLE_NAME + "(" +
                    COLUMN_KEY + " TEXT," +
                    COLUMN_VALUE + " TEXT);";
        }

        public static String createUniqueIndexSql() {
            return "create UNIQUE index key_index on " + TABLE_NAME + "(" + COLUMN_KEY + ");";
        }

        public static String dropIndexSql() {
            return "drop index if exists key_index;";
        }
    }

    /**
     * account_index makes account_id unique, so saveFriendNotifyTime keeps one row per account
     * holding the last time written.
     */
    static class FriendTable implements BaseColumns {
        public final static String TABLE_NAME = "friend";
        // columns
        public final static String COLUMN_ACCOUNT_ID = "account_id";
        public final static String COLUMN_LAST_NOTIFY_TIME = "last_notify_time";

        public static String createTableSql() {
            return "create table " + TABLE_NAME + "(" +
                    _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    COLUMN_ACCOUNT_ID + " TEXT," +
                    COLUMN_LAST_NOTIFY_TIME + " BITINT);";
        }

        public static String createUniqueIndexSql() {
            return "create UNIQUE index account_index on " + TABLE_NAME + "(" + COLUMN_ACCOUNT_ID + ");";
        }

        public static String dropIndexSql() {
            return "drop index if exists account_index;";
        }
    }

    /**
     * message_id has no index, so the same id can be stored more than once.
     */
    static class FloatMessagesTable implements BaseColumns {
        public final static String TABLE_NAME = "float_messages";
        // columns
        public final static String COLUMN_MESSAGE_ID = "message_id";
        public static String createTableSql() {
            return "create table " + TABLE_NAME + "(" +
                    _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    COLUMN_MESSAGE_ID + " TEXT);";
        }
    }

    /**
     * Returns true to make onUpgrade stop and false to let it go on. A target version of 2 or
     * lower returns true at once without changes. On failure the catch returns true, but the
     * finally block still ends the transaction, and because it was never marked successful, the
     * table creation is rolled back.
     */
    private boolean upgradeToVersion3(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion <= 2) return true;
        Logger.info(GameSdkDatabase.class, "upgradeVersion3");
        db.beginTransaction();
        try {
            db.execSQL(FloatMessagesTable.createTableSql());
            db.setTransactionSuccessful();
        } catch (Throwable err) {
            Logger.error(GameSdkDatabase.class, err.getMessage(), err);
            return true;
        } finally {
            db.endTransaction();
        }
        return false;
    }

    /**
     * The indexes are dropped and recreated inside one transaction. An absent index is skipped by
     * the drops. If any statement fails, nothing is kept and true stops later steps.
     */
    private boolean upgradeToVersion2(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A target version of 1 or lower returns true at once without touching either index.
        if (newVersion <= 1) return true;
        Logger.info(GameSdkDatabase.class, "upgradeVersion2");
        db.beginTransaction();
        try {
            db.execSQL(FriendTable.dropIndexSql());
            db.execSQL(FriendTable.createUniqueIndexSql());

            db.execSQL(PrefTable.dropIndexSql());
            db.execSQL(PrefTable.createUniqueIndexSql());
            db.setTransactionSuccessful();
        } catch (Throwable err) {
            Logger.error(GameSdkDatabase.class, err.getMessage(), err);
            return true;
        } finally {
            db.endTransaction();
        }
        return false;
    }

    //清除该时间点及之前的统计数据
    public synchronized void deleteStatisticsBefore(long timestamp) {
        // A negative timestamp is ignored. The bound is inclusive: with timestamp 1000, rows with
        // time 999 and 1000 are deleted and a row with 1001 stays. On an error the transaction
        // rolls back, so no rows are removed.
        if (timestamp < 0) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            db.delete(StatisticsTable.TABLE_NAME, StatisticsTable.COLUMN_TIME + "<=" + timestamp, null);
            db.setTransactionSuccessful();
        } catch (Exception err) {
            Logger.error(GameSdkDatabase.class, "保存数据出错", err);
        } finally {
            db.endTransaction();
        }
    }

    //记录统计数据
    public synchronized void insertStatistic(String event) {
        // Each call appends a new row stamped with the current time in milliseconds; repeated
        // events stay as separate rows, which loadStatistics later groups.
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues(2);
            values.put(StatisticsTable.COLUMN_EVENT, event);
            values.put(StatisticsTable.COLUMN_TIME, System.currentTimeMillis());
            db.insert(StatisticsTable.TABLE_NAME, null, values);
            db.setTransactionSuccessful();
        } catch (Exception err) {
            Logger.error(GameSdkDatabase.class, "保存数据出错", err);
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void saveFriendNotifyTime(String accountId, long time) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(FriendTable.COLUMN_ACCOUNT_ID, accountId);
            values.put(FriendTable.COLUMN_LAST_NOTIFY_TIME, time);
            // replace is SQLite INSERT OR REPLACE, so with the unique account index an existing
            // row for accountId is removed before the new one goes in: saving (acc, 100) and then
            // (acc, 200) leaves only 200.
            db.replace(FriendTable.TABLE_NAME, null, values);
            db.setTransactionSuccessful();
        } catch (Exception err) {
            Logger.error(GameSdkDatabase.class, "保存数据出错", err);
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void savePref(String key, String value) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(PrefTable.COLUMN_KEY, key);
            values.put(PrefTable.COLUMN_VALUE, value);
            // key_index turns replace into an overwrite: savePref("a", "1") followed by
            // savePref("a", "2") leaves one row holding "2". SdkPrefs stores all of its
            // non-SharedPreferences values through here.
            db.replace(PrefTable.TABLE_NAME, null, values);
            db.setTransactionSuccessful();
        } catch (Exception err) {
            Logger.error(GameSdkDatabase.class, "保存数据出错", err);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Fills the caller's map instead of returning one; accounts already in the map are overwritten
     * with the stored times, and other entries stay.
     */
    public synchronized void loadFriendNotifyTimes(Map<String, Long> map) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(FriendTable.TABLE_NAME, null, null, null, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String account = cursor.getString(cursor.getColumnIndex(FriendTable.COLUMN_ACCOUNT_ID));
                    long notifyTime = cursor.getLong(cursor.getColumnIndex(FriendTable.COLUMN_LAST_NOTIFY_TIME));
                    map.put(account, notifyTime);
                }
            } finally {
                cursor.close();
            }
        }
    }

    public synchronized String getPref(String key) {
        SQLiteDatabase db = getReadableDatabase();
        // String.valueOf turns a null key into the text "null", so a null key matches a row stored
        // under that text.
        Cursor cursor = db.query(PrefTable.TABLE_NAME,
                new String[]{PrefTable.COLUMN_VALUE},
                PrefTable.COLUMN_KEY + "=?",
                new String[]{String.valueOf(key)},
                null,
                null,
                null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        // A missing key or a null cursor gives the empty string, which SdkPrefs reads as not set;
        // a stored empty value looks the same.
        return "";
    }

    /**
     * 读取所有统计数据
     *
     * @return 统计数据
     */
    public synchronized HashMap<String, ArrayList<Long>> loadStatistics() {
        SQLiteDatabase db = getWritableDatabase();
        HashMap<String, ArrayList<Long>> result = new HashMap<String, ArrayList<Long>>();
        // The sort by event only orders the rows; the times within one event arrive in cursor
        // order.
        Cursor cursor = db.query(StatisticsTable.TABLE_NAME, null, null, null, null, null, StatisticsTable.COLUMN_EVENT + " ASC");
        if (cursor == null) {
            return result;
        }
        try {
            while (cursor.moveToNext()) {
                // Positions 1 and 2 are event and time, following the column order in
                // StatisticsTable. Rows (click, 100), (open, 200), (click, 300) give {click=[100,
                // 300], open=[200]}.
                String event = cursor.getString(1);
                long time = cursor.getLong(2);
                ArrayList<Long> list = result.get(event);
                // A list is created the first time an event appears; the put that follows stores
                // it so later rows for that event find it.
                if (list == null) {
                    list = new ArrayList<Long>();
                }
                list.add(time);
                result.put(event, list);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Returns every stored message id, including repeated ids, and an empty list when there are
     * none.
     */
    public synchronized List<String> loadFloatMessages() {
        List<String> result = new ArrayList<String>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(FloatMessagesTable.TABLE_NAME, new String[] { FloatMessagesTable.COLUMN_MESSAGE_ID }, null, null, null, null, null);
        if (cursor == null) return result;
        try {
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * A plain insert outside any transaction; calling twice with the same id stores two rows.
     */
    public synchronized void saveFloatMessage(String messageId) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues(1);
        cv.put(FloatMessagesTable.COLUMN_MESSAGE_ID, messageId);
        db.insert(FloatMessagesTable.TABLE_NAME, null, cv);
    }

    /**
     * Both handles are closed before any delete is attempted. The file is deleted only when
     * YXGameApiFactory.get() and the host context are both non-null; otherwise only the
     * connections are closed. After a delete, the next open creates a fresh file through onCreate.
     */
    public synchronized void clearDatabase() {
        YXGameApi yxGameApi = YXGameApiFactory.get();
        peekInstance().getReadableDatabase().close();
        peekInstance().getWritableDatabase().close();

        if (yxGameApi != null) {
            Context context = PluginHost.getHostContext();
            if (context != null) {
                context.deleteDatabase(DB_NAME);
            }
        }
    }

    /**
     * Both account callbacks drop all of the local data through the same path.
     */
    @Override
    public void onLogout() {
        clearDatabase();
    }

    @Override
    public void onAccountChange() {
        clearDatabase();
    }

    /**
     * Runs only for a new file and builds the version 3 schema directly, with both unique indexes
     * and float_messages, so none of the onUpgrade steps apply to it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.info(GameSdkDatabase.class, "create database");
        db.execSQL(FriendTable.createTableSql());
        db.execSQL(FriendTable.createUniqueIndexSql());

        db.execSQL(PrefTable.createTableSql());
        db.execSQL(PrefTable.createUniqueIndexSql());

        db.execSQL(StatisticsTable.createTableSql());
        db.execSQL(FloatMessagesTable.createTableSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.info(GameSdkDatabase.class, "upgrade database oldVersion :" + oldVersion + ", newVersion:" + newVersion);
        // A step that returns false falls through to the next case, and true breaks out. From 1 to
        // 3 both steps run in order, from 2 only the version 3 step runs, and a failed version 2
        // step skips the version 3 step. Any other old version does nothing.
        switch (oldVersion) {
            case 1:
                if (upgradeToVersion2(db, oldVersion, newVersion)) break;
            case 2:
                if (upgradeToVersion3(db, oldVersion, newVersion)) break;
            default:
                break;
        }
    }


}
