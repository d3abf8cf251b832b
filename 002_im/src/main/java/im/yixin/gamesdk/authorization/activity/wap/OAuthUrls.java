/*
 * Builds the external login URL by adding the target code, the configured id, fixed product and
 * display values, and gameUrl as query parameters.
 */
package im.yixin.gamesdk.authorization.activity.wap;

import android.net.Uri;

import com.netease.loginapi.NEConfig;

public class OAuthUrls {

    private static String oauthUrl = "https://reg.163.com/outerLogin/oauth2/connect.do";

    /**
     * Public and not final, so a change here alters the url parameter of every later build.
     */
    public static String gameUrl = "http://game.example";

    public static String buildOAuthUrl(WapOAuthTarget target) {
        Uri.Builder builder = Uri.parse(oauthUrl).buildUpon();
        builder.appendQueryParameter("target", target.getWapTarget());
        builder.appendQueryParameter("id", NEConfig.getId());
        builder.appendQueryParameter("product", "gp");
        builder.appendQueryParameter("display", "mobile");
        builder.appendQueryParameter("url", gameUrl);
        return builder.toString();
    }

}
