/*
 * Builds the start URL of the web OAuth flow. buildUrl adds the target, the configured id, a fixed
 * product and mobile display, plus baseUrl as the callback. WapOAuthActivity then watches
 * navigations for that baseUrl prefix.
 */
package im.yixin.gamesdk.authorization.activity.wap;

import android.net.Uri;

import im.yixin.gamesdk.authorization.UrsAuthManager;

/**
 * wap网页授权地址生成
 */
public class WapOAuthUrl {

    /**
     * oauth回调地址
     */
    public static String baseUrl = "http://game.example";
    private static String oauthUrl = "https://reg.example/outerLogin/oauth2/connect.do";

    /**
     * 根据参数获取oauth地址
     */
    public static String buildUrl(WapOAuthTarget oauthTarget) {
        // Uri.Builder encodes each appended value, so baseUrl is sent escaped inside the "url"
        // parameter.
        Uri.Builder builder = Uri.parse(oauthUrl).buildUpon();
        builder.appendQueryParameter("target", oauthTarget.getWapTarget());
        builder.appendQueryParameter("id", UrsAuthManager.getInstance().getConfig().getId());
        builder.appendQueryParameter("product", "gp");
        builder.appendQueryParameter("display", "mobile");
        builder.appendQueryParameter("url", baseUrl);
        return builder.toString();
    }
}
