/*
 * Tracks HTTP DNS request failures and suspends HTTP DNS for a fixed window when two errors arrive
 * too close together. Callers report each failure time through judgeFreeze, check isHttpDnsFrozen
 * before requesting, and may call initTriggeredFreezeTime to lift a freeze early; all three share
 * the error list and the freeze timestamp under the instance lock.
 */
package com.netease.httpdns.http;

import java.util.LinkedList;
import java.util.List;

public class FreezeManager {

    private static volatile FreezeManager instance;
    private static final long DEFAULT_TIME = -1;
    private static final long FREEZE_TIME = 20000;
    private static final long ERROR_GAP_TIME = 1000;
    private static final int MAX_ERROR_TIME = 2;

    private List<Long> mErrorList;
    /**
     * -1 means no freeze has been triggered; any other value is the millisecond time at which the
     * freeze began.
     */
    private long triggeredFreezeTime = DEFAULT_TIME;

    private FreezeManager() {
        mErrorList = new LinkedList<>();
    }

    public static FreezeManager getInstance() {
        if (instance == null) {
            synchronized (FreezeManager.class) {
                if (instance == null) {
                    instance = new FreezeManager();
                }
            }
        }
        return instance;
    }

    private void setTriggeredFreezeTime(long time) {
        triggeredFreezeTime = time;
    }

    public synchronized void initTriggeredFreezeTime() {
        setTriggeredFreezeTime(DEFAULT_TIME);
    }

    /**
     * HttpDns 是否被冻结
     */
    public synchronized boolean isHttpDnsFrozen() {
        long currentTime = System.currentTimeMillis();
        // Example: with a freeze set at 5000 ms, the service is still frozen at 24999 and no
        // longer frozen from 25000.
        return triggeredFreezeTime != DEFAULT_TIME
                && (currentTime - triggeredFreezeTime < FREEZE_TIME);
    }

    public synchronized void judgeFreeze(long errorTime) {
        if (mErrorList == null) {
            return;
        }
        // MAX_ERROR_TIME - 1 is 1, so the list holds at most one earlier error. Example: errors at
        // 5000 then 5600 are 600 ms apart, under the 1000 ms gap, so a freeze starts at 5600 and
        // the list is cleared; if the second error came at 6200 instead, it would replace 5000 in
        // the list.
        if (mErrorList.size() < MAX_ERROR_TIME - 1) {
            mErrorList.add(errorTime);
        } else {
            if (errorTime - mErrorList.get(0) < ERROR_GAP_TIME) {
                setTriggeredFreezeTime(errorTime);
                mErrorList.clear();
            } else {
                mErrorList.remove(0);
                mErrorList.add(errorTime);
            }
        }
    }
}
