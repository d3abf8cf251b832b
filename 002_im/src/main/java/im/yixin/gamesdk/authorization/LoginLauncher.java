/*
 * Chooses and starts a login route. createAuthorizer maps app-auth settings to an OAuth source:
 * null when app auth is off or no rule matches, OAuthSources.CLOUD_MUSIC when the channel package
 * matches, or a ChannelAuthorizer when the source tag is "channel". launchLogin opens the selector
 * screen or goes straight to OAuth, depending on the channel, then finishes an entry activity.
 * launchOAuth sends the request through the installed app or opens a web OAuth activity.
 */
package im.yixin.gamesdk.authorization;

import android.app.Activity;
import android.text.TextUtils;

import im.yixin.common.log.Logger;
import im.yixin.gamesdk.api.YXGameApi;
import im.yixin.gamesdk.api.YXGameApiFactory;
import im.yixin.gamesdk.authorization.source.AbstractOAuthSource;
import im.yixin.gamesdk.authorization.source.ChannelAuthorizer;
import im.yixin.gamesdk.authorization.source.OAuthSources;
import im.yixin.gamesdk.authorization.activity.LoginSelectorActivity;
import im.yixin.gamesdk.authorization.activity.yx.YXEntryActivity;
import im.yixin.gamesdk.authorization.activity.yx.YXWebOAuthActivity;
import im.yixin.gamesdk.authorization.model.AppAuthInfo;
import im.yixin.gamesdk.plugin.UrlScheme;
import im.yixin.gamesdk.net.SdkConfig;
import im.yixin.gamesdk.meta.MetaInfo;
import im.yixin.open.sdk.api.SendAuthToYX;

public class LoginLauncher {

    public static final String CHANNEL_TAG = "channel";
    public static final String CLOUD_MUSIC_PACKAGE = "com.netease.cloudmusic";

    /**
     * A null authInfo also gives null; the package check is tried before the tag, and a matched
     * source gets the auth info attached.
     */
    public static AbstractOAuthSource createAuthorizer(AppAuthInfo authInfo) {
        AbstractOAuthSource authSource = null;

        if (authInfo != null) {
            if (!authInfo.isOpenAppAuthLogin()) {
                return null;
            }

            if (TextUtils.equals(authInfo.getChannelAppPackageName(), CLOUD_MUSIC_PACKAGE)) {
                authSource = OAuthSources.CLOUD_MUSIC;
            } else if (TextUtils.equals(authInfo.getOauthSource(), CHANNEL_TAG)) {
                authSource = new ChannelAuthorizer(authInfo);
            }

            if (authSource != null) {
                authSource.setAuthModel(authInfo);
            }
        }

        return authSource;
    }

    static void launchLogin(Activity activity) {
        // A null activity does nothing.
        if (activity == null) return;

        final boolean oauthchannel = MetaInfo.getChannelInfo().isOAuthChannel();
        Logger.info(TokenManager.class, "oauth channel:" + oauthchannel);

        if (!MetaInfo.getChannelInfo().isDirectOAuth()) {
            LoginSelectorActivity.start(activity);
        } else {
            launchOAuth(activity);
        }

        // The entry activity is matched by type or by canonical name, and finished after the next
        // screen starts unless it is already finishing.
        boolean yxEntry = activity instanceof YXEntryActivity
                || activity.getClass().getCanonicalName().contains("yxapi.YXEntryActivity");
        if (yxEntry && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public static void launchOAuth(Activity activity) {
        SendAuthToYX.Req oauthInfo = new SendAuthToYX.Req();
        oauthInfo.state = "state";
        // Current time in milliseconds serves as the transaction value.
        oauthInfo.transaction = String.valueOf(System.currentTimeMillis());
        oauthInfo.scope = "follow_public_account";
        oauthInfo.redirectUrl = UrlScheme.getScheme() + "open.sdk.example/resource/oauth2_callback.html";

        YXGameApi api = YXGameApiFactory.get();
        if (TextUtils.isEmpty(oauthInfo.redirectUrl)) {
            oauthInfo.redirectUrl = SdkConfig.Urls.oauthCallbackUrl();
        }

        // Without the app installed, the web OAuth activity handles the request instead.
        if (api.isYXAppInstalled()) {
            api.sendRequest(oauthInfo);
        } else {
            YXWebOAuthActivity.start(activity);
        }
    }
}
