/*
 * Holds one channel app's configuration, filled from a JSON string by fromJson and read back
 * through getters.
 */
package im.yixin.gamesdk.authorization.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道应用信息
 */
public class ChannelAppInfo {
    private String channelId; //渠道id
    private String clientId;  //渠道appId
    private String packageName; //渠道包名
    private String appName;  //渠道 app名称
    private String downloadUrl;   //渠道app 下载地址
    private String oauthSource;    //渠道对应的授权来源
    private boolean openAppAuthLogin;   //是否开启app授权登录
    private String appIcon;    //渠道 app图标


    /**
     * Returns null for a null or empty string. Four JSON keys differ from the field names:
     * appDownloadUrl, channelAppPackageName, channelAppName and channelAppIcon fill downloadUrl,
     * packageName, appName and appIcon. Every key is required. On a JSONException the stack trace
     * is printed and a partly filled object is still returned. For example, if "oauthSource" is
     * missing, the fields from channelId through appName are set, while oauthSource and appIcon
     * stay null. Text that cannot be parsed at all gives a non-null object with every field unset.
     */
    public static ChannelAppInfo fromJson(String str) {
        ChannelAppInfo models = null;
        if (TextUtils.isEmpty(str)) {
            return models;
        }
        models = new ChannelAppInfo();
        try {
            JSONObject json = new JSONObject(str);
            models.setChannelId(json.getString("channelId"));
            models.setClientId(json.getString("clientId"));
            models.setDownloadUrl(json.getString("appDownloadUrl"));
            models.setPackageName(json.getString("channelAppPackageName"));
            // In org.json, getBoolean also accepts the strings "true" and "false"; any other value
            // throws and stops parsing at this point.
            models.setOpenAppAuthLogin(json.getBoolean("openAppAuthLogin"));
            models.setAppName(json.getString("channelAppName"));
            models.setOauthSource(json.getString("oauthSource"));
            models.setAppIcon(json.getString("channelAppIcon"));


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return models;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setOpenAppAuthLogin(boolean openAppAuthLogin) {
        this.openAppAuthLogin = openAppAuthLogin;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public boolean isOpenAppAuthLogin() {
        return openAppAuthLogin;
    }

    public void setOauthSource(String oauthSource) {
        this.oauthSource = oauthSource;
    }

    public String getOauthSource() {
        return oauthSource;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public String getAppIcon() {
        return appIcon;
    }
}
