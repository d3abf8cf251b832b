/*
 * Stores beans in one SQLite table, gc_bean, in the file gc_framework.db, which is opened with the
 * application context of the activity held by GCGlobalConfig; that activity must be set before
 * first use. Each row holds the bean's class name and its Gson JSON. insert writes the new row id
 * back into the bean, and update finds the row by that id. getInstance and the data methods are
 * synchronized, so calls through them reach the database one thread at a time.
 */
package com.bradaza.gcframework.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bradaza.gcframework.bean.db.GCDbBaseBean;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.helper.GsonHelper;

/**
 * The framework's local store: each row is a bean kept as JSON under its class name.
 */
public class DbManager extends SQLiteOpenHelper {
    private static DbManager instance;

    private DbManager() {
        // Database version 1. onUpgrade is empty, so raising the version alone changes no table.
        super(GCGlobalConfig.getInstance().getActivityContext().getApplicationContext(), "gc_framework.db", null, 1);
    }

    public static synchronized DbManager getInstance() {
        if (instance == null) {
            instance = new DbManager();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE gc_bean (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT NOT NULL, json TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The first stored row of the bean's class; null when there is none.
     */
    public synchronized <T extends GCDbBaseBean> T findFirst(Class<T> cls) throws Exception {
        // Rows of the class are read by ascending id, so the oldest inserted row is returned. The
        // type is the full class name, so a renamed or moved class finds none of its old rows.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT id, json FROM gc_bean WHERE type = ? ORDER BY id LIMIT 1", new String[]{cls.getName()})) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            T bean = GsonHelper.getGson().fromJson(cursor.getString(1), cls);
            // The row's id replaces whatever id the JSON held.
            bean.setId(cursor.getLong(0));
            return bean;
        }
    }

    public synchronized void insert(GCDbBaseBean bean) {
        // insertOrThrow throws on a failed insert instead of returning -1, so the bean never gets
        // -1 as its id.
        bean.setId(getWritableDatabase().insertOrThrow("gc_bean", null, values(bean)));
    }

    public synchronized void update(GCDbBaseBean bean) {
        // The row is rewritten in place, and its type is set again from the bean's current class.
        getWritableDatabase().update("gc_bean", values(bean), "id = ?", new String[]{String.valueOf(bean.getId())});
    }

    private static ContentValues values(GCDbBaseBean bean) {
        ContentValues values = new ContentValues();
        values.put("type", bean.getClass().getName());
        values.put("json", GsonHelper.getGson().toJson(bean));
        return values;
    }
}
