/*
 * Keeps a key-value store in one SQLite table. Values are turned into JSON with Gson, encoded with
 * EncryptUtil, and stored under a unique text key. readEntry reverses this by decoding and then
 * parsing. The file location comes from the Context given: with DBContext, each uid gets its own
 * directory. saveEntry and readEntry log and swallow errors, while removeEntry, clearAllEntry and
 * queryAllEntry let them propagate.
 */
package im.yixin.gamesdk.storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import im.yixin.gamesdk.util.EncryptUtil;
import im.yixin.gamesdk.util.MD5Util;
import im.yixin.gamesdk.util.YXLogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DBOpenHelper extends SQLiteOpenHelper {

    private static final String GAME_DB_NAME = "xx_yx_game_sdk.db";
    private static final String TAG = "GameDB";
    /**
     * onUpgrade does nothing, so raising VERSION leaves existing tables unchanged.
     */
    private static final int VERSION = 1;

    private Gson mGson;

    public DBOpenHelper(Context context) {
        super(context, GAME_DB_NAME, null, VERSION);
        mGson = new Gson();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(PrefsTable.create());
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // do nothing
    }

    public <T> void saveEntry(String key, T value) {
        String json = null;
        try {
            // json is declared outside the try so the error log can include it. If toJson itself
            // fails, the log shows null.
            json = mGson.toJson(value);
            String encryptValue = EncryptUtil.getEncodeString(json);
            ContentValues cv = new ContentValues();
            cv.put(PrefsTable.COLUMN_NAME_KEY, key);
            cv.put(PrefsTable.COLUMN_NAME_VALUE, encryptValue);
            /*
            * Gets the data repository in write mode
            */
            SQLiteDatabase db = getWritableDatabase();
            // The key column is unique, so replace deletes any row with the same key and inserts a
            // new one. Saving "user_id" twice leaves one row holding the latest value.
            db.replace(PrefsTable.TABLE_NAME, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
            YXLogUtil.e(String.format("call saveEntry(%1$s, %2$s) error", key, json), e);
        }
    }

    /**
     * 读取缓存数据
     * @param key 键
     * @param defVal 默认值
     * @param <T> 值类型
     * @return
     */
    public <T> T readEntry(String key, T defVal) {
        try {
            SQLiteDatabase db = getReadableDatabase();

            String selection = PrefsTable.COLUMN_NAME_KEY + "=?";
            String[] selectionArgs = {key};
            Cursor cursor = db.query(PrefsTable.TABLE_NAME, null, selection, selectionArgs, null, null, null);
            // A match needs exactly one row, and the unique key allows at most one.
            if (cursor.moveToFirst() && cursor.getCount() == 1) {
                String encryptVal = cursor.getString(cursor.getColumnIndex(PrefsTable.COLUMN_NAME_VALUE));
                String decryptVal = EncryptUtil.getDecodeString(encryptVal);
                YXLogUtil.d(String.format("readEntry(%1$s) with decryptVal", key));
                // Any missing row, decode failure or parse failure falls through to return defVal.
                return mGson.fromJson(decryptVal, new TypeToken<T>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, String.format("call readEntry(%1$s) error", key), e);
        }
        return defVal;
    }

    public boolean removeEntry(String key) {
        SQLiteDatabase db = getWritableDatabase();
        String whereCause = PrefsTable.COLUMN_NAME_KEY + "=?";
        String[] whereArgs = {key};
        // Returns true only when exactly one row was deleted, so a missing key gives false.
        return db.delete(PrefsTable.TABLE_NAME, whereCause, whereArgs) == 1;
    }

    public void clearAllEntry() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(PrefsTable.TABLE_NAME, null, null);
    }

    /**
     * Returns the stored values as they are, still encoded and not parsed back.
     */
    public List<PrefEntry> queryAllEntry() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " + PrefsTable.TABLE_NAME, null);
        List<PrefEntry> entries = new ArrayList<PrefEntry>();
        while (cursor.moveToNext()) {
            String key = cursor.getString(cursor.getColumnIndex(PrefsTable.COLUMN_NAME_KEY));
            String value = cursor.getString(cursor.getColumnIndex(PrefsTable.COLUMN_NAME_VALUE));
            entries.add(new PrefEntry(key, value));
        }
        return entries;
    }

    /**
     * Holds the raw key and value column strings of one row.
     */
    public static class PrefEntry {

        public PrefEntry(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String key;
        public String value;
    }

    //----------------数据库建表、增删改查----------------
    public static class PrefsTable {

        private static final String TABLE_NAME = "prefs_table";
        private static final String COLUMN_NAME_ID = "_id";
        private static final String COLUMN_NAME_KEY = "key";
        private static final String COLUMN_NAME_VALUE = "value";

        public static String insertOrReplace(String key, String value) {
            return "insert or replace into " + TABLE_NAME + "(" + COLUMN_NAME_KEY + ", "
                    + COLUMN_NAME_VALUE + ")" + "values ("
                    + surroundQuote(key) + "," + surroundQuote(value) + ");";
        }

        public static String query(String key) {
            return "select " + COLUMN_NAME_KEY + "," + COLUMN_NAME_VALUE +
                    " from " + TABLE_NAME + " where " + COLUMN_NAME_KEY + "=" + surroundQuote(key) + ";";
        }

        public static String create() {
            // The table has an autoincrement _id, a unique text key and a text value. "if not
            // exists" makes creation harmless when the table is already there.
            return "create TABLE if not exists " + TABLE_NAME +
                    "(" + COLUMN_NAME_ID + " INTEGER primary key AUTOINCREMENT, "
                    + COLUMN_NAME_KEY + " text unique, " +
                    COLUMN_NAME_VALUE + " text);";
        }

        private static String surroundQuote(String str) {
            return str;
        }

    }

    /**
     * Changes where SQLiteOpenHelper puts its file: the database goes in the parent of the default
     * database path, then yxsdk_database, then a directory derived from the uid. setUid must be
     * called before the helper opens the database, because the path is worked out when it opens.
     */
    public static class DBContext extends ContextWrapper {

        public static final String SALT_DEFAULT = "YXSdkGame1234";

        private Context base;

        public DBContext(Context base) {
            super(base);
            this.base = base;
        }

        private String uid;

        public void setUid(String uid) {
            this.uid = uid;
        }

        @Override
        public File getDatabasePath(String name) {
            File parentFile = super.getDatabasePath(name).getParentFile();
            File yxDir = new File(parentFile, "yxsdk_database");
            if (!yxDir.exists()) {
                yxDir.mkdirs();
            }

            // The uid is hashed with the salt, so each account maps to its own directory and its
            // own database.
            String dirName = MD5Util.getEncodeMD5String(uid, SALT_DEFAULT);
            File uidDir = new File(yxDir, dirName);
            if (!uidDir.exists()) {
                uidDir.mkdirs();
            }

            File dbFile = new File(uidDir, name);
            if (!dbFile.exists()) {
                try {
                    // If creation fails, the error is only printed and the path is still returned.
                    dbFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return dbFile;
        }

    }

}
