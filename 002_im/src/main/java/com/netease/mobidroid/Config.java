package com.netease.mobidroid;

import com.netease.mobidroid.log.Logger;

/**
 * Tracker settings shared by DATracker, SessionHandler and ScreenTracker. DATracker writes them under
 * the public API names (flush, page track, location access); the handlers read them under the upload
 * and auto-track names. Each pair is one setting.
 */
public final class Config {
    private static final Config instance = new Config();

    private boolean locationEnabled = false;
    private boolean autoTrackEnabled = true;
    /** events stored before an upload is started; 0 turns threshold uploads off */
    private long uploadThreshold = 100;
    /** milliseconds between interval uploads; 0 turns interval uploads off */
    private long uploadInterval = 60000;

    private Config() {
    }

    public static Config getInstance() {
        return instance;
    }

    public void setLocationAccessEnabled(boolean enabled) {
        locationEnabled = enabled;
    }

    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    public void setPageTrackEnabled(boolean enabled) {
        autoTrackEnabled = enabled;
    }

    public boolean isAutoTrackEnabled() {
        return autoTrackEnabled;
    }

    public void setDebugMode(boolean debugMode) {
        Logger.setEnabled(debugMode);
    }

    public void setFlushInterval(long flushInterval) {
        uploadInterval = flushInterval;
    }

    public long getUploadInterval() {
        return uploadInterval;
    }

    public boolean isIntervalUploadEnabled() {
        return uploadInterval > 0;
    }

    public void setFlushBulkSize(int flushBulkSize) {
        uploadThreshold = flushBulkSize;
    }

    public long getUploadThreshold() {
        return uploadThreshold;
    }

    public boolean isThresholdUploadEnabled() {
        return uploadThreshold > 0;
    }
}
