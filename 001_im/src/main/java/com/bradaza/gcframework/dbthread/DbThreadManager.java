/*
 * Runs the framework's database inserts and updates on one background thread, so a caller never
 * waits on the database. A GCDbThreadBean carries the action type and the row, and the lazily
 * created singleton owns the executor.
 */
package com.bradaza.gcframework.dbthread;

import com.bradaza.gcframework.bean.db.GCDbThreadBean;
import com.bradaza.gcframework.config.FlagValues;
import com.bradaza.gcframework.db.DbManager;
import com.bradaza.gcframework.utils.GCLogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the framework's database writes one after another, off the caller's thread.
 */
public class DbThreadManager {
    private static DbThreadManager instance;
    /**
     * With a single worker, two submitted writes never overlap and run in the order they were
     * submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized DbThreadManager getInstance() {
        if (instance == null) {
            instance = new DbThreadManager();
        }
        return instance;
    }

    public void submit(final GCDbThreadBean gcDbThreadBean) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // An action type that is neither insert nor update matches no branch, so the
                    // task ends without touching the database.
                    if (FlagValues.DB_ACTION_INSERT.equals(gcDbThreadBean.getActionType())) {
                        DbManager.getInstance().insert(gcDbThreadBean.getGcDbBaseBean());
                    } else if (FlagValues.DB_ACTION_UPDATE.equals(gcDbThreadBean.getActionType())) {
                        DbManager.getInstance().update(gcDbThreadBean.getGcDbBaseBean());
                    }
                } catch (Exception e) {
                    // A failed write is only logged; the caller is not told, and later queued
                    // tasks still run.
                    GCLogUtil.e(FlagValues.LOG_TAG, e);
                }
            }
        });
    }
}
