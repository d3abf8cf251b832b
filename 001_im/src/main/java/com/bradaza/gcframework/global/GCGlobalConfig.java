package com.bradaza.gcframework.global;

import android.app.Activity;

import com.bradaza.gcframework.GCChannelBaseAccess;
import com.bradaza.gcframework.bean.GCSdkConfigBean;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * What init found out: the game's activity and ids, the channel config and its loaded channels,
 * the server's SDK config, and whether init has reported.
 */
public class GCGlobalConfig {
    private static GCGlobalConfig instance;

    private Activity activityContext;
    private String gameId;
    private String appVersion;
    private int orientation;
    private String lang;
    private boolean isInitStatus = false;
    private JsonObject channelConfig;
    private Map<String, GCChannelBaseAccess> gcChannelBaseAccessList;
    private GCSdkConfigBean gcSdkConfigBean;

    public static synchronized GCGlobalConfig getInstance() {
        if (instance == null) {
            instance = new GCGlobalConfig();
        }
        return instance;
    }

    public Activity getActivityContext() {
        return activityContext;
    }

    public void setActivityContext(Activity activityContext) {
        this.activityContext = activityContext;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public boolean getIsInitStatus() {
        return isInitStatus;
    }

    public void setIsInitStatus(boolean isInitStatus) {
        this.isInitStatus = isInitStatus;
    }

    /**
     * The shipped channel config: "channelList" (comma-separated channel names, the first is the
     * default), one entry per channel naming its access class, "accessModel" and
     * "channelServerVersion".
     */
    public JsonObject getChannelConfig() {
        return channelConfig;
    }

    public void setChannelConfig(JsonObject channelConfig) {
        this.channelConfig = channelConfig;
    }

    public String getAccessModel() {
        return channelConfig.get("accessModel").getAsString();
    }

    public String getChannelServerVersion() {
        return channelConfig.get("channelServerVersion").getAsString();
    }

    /**
     * The loaded channels by channel name; null until init has read the channel config.
     */
    public Map<String, GCChannelBaseAccess> getGCChannelBaseAccessList() {
        return gcChannelBaseAccessList;
    }

    public void setGCChannelBaseAccessList(Map<String, GCChannelBaseAccess> gcChannelBaseAccessList) {
        this.gcChannelBaseAccessList = gcChannelBaseAccessList;
    }

    public GCSdkConfigBean getGCSdkConfigBean() {
        return gcSdkConfigBean;
    }

    public void setGCSdkConfigBean(GCSdkConfigBean gcSdkConfigBean) {
        this.gcSdkConfigBean = gcSdkConfigBean;
    }
}
