/*
 * Holds the login parameters for one third-party channel app: ids, package name, display name,
 * download address, icon, source name and an enable flag. fromJson fills them from a JSON string.
 * AuthLoginHandler uses the package name to check installation, and the name and download address
 * for its download dialog.
 */
package im.yixin.gamesdk.authorization.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已安装应用登陆请求参数
 *
 */
public class AppAuthInfo {
    private String channelId;
    private String clientId;
    private String channelAppPackageName;
    /**
     * 第三方应用名称
     */
    private String channelAppName;
    /**
     * 第三方应用的下载地址
     */
    private String appDownloadUrl;
    /**
     * 是否开启了第三方应用授权登陆
     */
    private boolean openAppAuthLogin;
    /**
     * 第三方渠道的名称
     */
    private String oauthSource;
    /**
     * 第三方应用的图标
     */
    private String channelAppIcon;

    public static AppAuthInfo fromJson(String json) {
        // The object is created before the emptiness check, but a null or empty string still
        // returns null.
        AppAuthInfo info = new AppAuthInfo();
        if (TextUtils.isEmpty(json))
            return null;
        // getString and getBoolean throw on a missing key, which stops parsing at that key while
        // keeping the fields set before it; the partly filled object is still returned. For
        // example, JSON lacking "channelAppPackageName" yields channelId, clientId and
        // appDownloadUrl set, with the package name left null and the flag false. Malformed JSON
        // returns an object with every field at its default.
        try {
            JSONObject jobj = new JSONObject(json);
            info.setChannelId(jobj.getString("channelId"));
            info.setClientId(jobj.getString("clientId"));
            info.setAppDownloadUrl(jobj.getString("appDownloadUrl"));
            info.setChannelAppPackageName(jobj.getString("channelAppPackageName"));
            // getBoolean also accepts the strings "true" and "false" in any case; any other value
            // throws and ends parsing here.
            info.setOpenAppAuthLogin(jobj.getBoolean("openAppAuthLogin"));
            info.setChannelAppName(jobj.getString("channelAppName"));
            info.setOauthSource(jobj.getString("oauthSource"));
            info.setChannelAppIcon(jobj.getString("channelAppIcon"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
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

    public String getChannelAppPackageName() {
        return channelAppPackageName;
    }

    public void setChannelAppPackageName(String channelAppPackageName) {
        this.channelAppPackageName = channelAppPackageName;
    }

    public String getChannelAppName() {
        return channelAppName;
    }

    public void setChannelAppName(String appName) {
        this.channelAppName = appName;
    }

    public String getAppDownloadUrl() {
        return appDownloadUrl;
    }

    public void setAppDownloadUrl(String appDownloadUrl) {
        this.appDownloadUrl = appDownloadUrl;
    }

    public void setOauthSource(String oauthSource) {
        this.oauthSource = oauthSource;
    }

    public boolean isOpenAppAuthLogin() {
        return openAppAuthLogin;
    }

    public void setChannelAppIcon(String channelIcon) {
        this.channelAppIcon = channelIcon;
    }

    public String getOauthSource() {
        return oauthSource;
    }

    public String getChannelAppIcon() {
        return channelAppIcon;
    }
}
