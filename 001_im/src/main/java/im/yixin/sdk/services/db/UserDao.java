/*
 * Keeps a local SQLite table of the accounts and passwords used to log in. The helper opens the
 * database on first use and creates the table then. findAll lists the newest entries first,
 * addUser inserts or refreshes an account, and delete removes one by name.
 */
package im.yixin.sdk.services.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import im.yixin.sdk.services.bean.LoginHistoryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录历史（账号、密码），保存在本地数据库。
 */
public class UserDao {

    private static final String TABLE = "login_history";

    private SQLiteOpenHelper mHelper;

    public UserDao(Context context) {
        // Version 1 with an empty onUpgrade: raising the version would leave the existing table as
        // it is.
        mHelper = new SQLiteOpenHelper(context.getApplicationContext(), "yixin_sdk_user.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT UNIQUE, userpwd TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * 最近登录的账号在前。
     */
    public List<LoginHistoryBean> findAll() {
        List<LoginHistoryBean> list = new ArrayList<>();
        Cursor cursor = mHelper.getReadableDatabase().query(TABLE, new String[]{"username", "userpwd"}, null, null, null, null, "_id DESC");
        while (cursor.moveToNext()) {
            list.add(new LoginHistoryBean(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
        return list;
    }

    public void addUser(String username, String userpwd) {
        ContentValues values = new ContentValues();
        values.put("username", username);
        values.put("userpwd", userpwd);
        // Because username is UNIQUE, REPLACE deletes the existing row and inserts a new one with
        // a higher _id, so logging in again moves that account to the top of findAll.
        mHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete(String username) {
        mHelper.getWritableDatabase().delete(TABLE, "username = ?", new String[]{username});
    }
}
