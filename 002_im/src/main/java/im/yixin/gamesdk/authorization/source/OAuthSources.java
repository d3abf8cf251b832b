/*
 * Holds the shared login option instances and maps between them and their type keys. fromKey turns
 * a stored key back into the matching shared instance, or builds a new ChannelAuthorizer from a
 * channel key. The predicates classify a source by primary key, by reference or by type.
 * getEnabledSources picks the list shown to the user from the channel meta info.
 */
package im.yixin.gamesdk.authorization.source;

import android.text.TextUtils;

import im.yixin.game.sdk.core.R;
import im.yixin.gamesdk.meta.MetaInfo;

/**
 * OAuth登陆类型
 */
public class OAuthSources {
    public static OAuthSource YIXIN = new YixinSource();
    /**
     * isCloudMusic compares against this exact instance, so fromKey has to return it rather than a
     * new CloudMusicSource.
     */
    public static AbstractOAuthSource CLOUD_MUSIC = new CloudMusicSource();
    public static ResOAuthSource URS_MOBILE = new ResOAuthSource("mobile", R.string.urs_mobile, R.drawable.icon_login_urs_mobile_selector);
    public static ResOAuthSource URS_EMAIL = new ResOAuthSource("email", R.string.urs_email, R.drawable.icon_login_urs_email_selector);
    public static ResOAuthSource URS_QQ = new ResOAuthSource("qq", R.string.login_qq, R.drawable.icon_login_qq_selector);
    public static ResOAuthSource URS_WEIBO = new ResOAuthSource("weibo", R.string.login_weibo, R.drawable.icon_login_weibo_selector);

    /**
     * This is the inverse of getType(). It returns null for null, empty or unknown keys, and for
     * channel keys that split into fewer than four parts.
     */
    public static OAuthSource fromKey(String key) {
        OAuthSource source = null;
        if (!TextUtils.isEmpty(key)) {
            if (TextUtils.equals(key, "YIXIN")) {
                source = YIXIN;
            } else if (TextUtils.equals(key, "NETEASE_CLOUD_MUSIC")) {
                source = CLOUD_MUSIC;
            } else if (TextUtils.equals(key, "URS_MOBILE")) {
                source = URS_MOBILE;
            } else if (TextUtils.equals(key, "URS_EMAIL")) {
                source = URS_EMAIL;
            } else if (TextUtils.equals(key, "URS_QQ")) {
                source = URS_QQ;
            } else if (TextUtils.equals(key, "URS_WEIBO")) {
                source = URS_WEIBO;
            } else if (key.startsWith("channel")) {
                // A key such as "channel@@a@@b@@c" splits into four parts and becomes
                // ChannelAuthorizer("channel", "a", "b", "c"). Parts after the fourth are ignored,
                // and each call makes a new instance.
                String[] typePair = key.split("@@");
                if (typePair.length >= 4) {
                    source = new ChannelAuthorizer(typePair[0], typePair[1], typePair[2], typePair[3]);
                }
            }
        }

        return source;
    }

    /**
     * Matches every ResOAuthSource, since they all share the primary "urs".
     */
    public static boolean isUrsSource(OAuthSource source) {
        return source != null && TextUtils.equals(source.getPrimary(), "urs");
    }

    public static OAuthSource[] getEnabledSources() {
        // Each call returns a new array in which the four URS options always come first and Yixin,
        // when enabled, comes last.
        return MetaInfo.getChannelInfo().isYixinLoginEnabled() ? getMethodsWithYixin() : getDefaultMethods();
    }

    public static boolean isYixin(OAuthSource oAuthSource) {
        // Matches by primary key, not by reference, so any source whose primary is "yixin" counts.
        return oAuthSource != null && TextUtils.equals(oAuthSource.getPrimary(), YIXIN.getPrimary());
    }

    private static OAuthSource[] getDefaultMethods() {
        return new OAuthSource[]{
                URS_MOBILE,
                URS_EMAIL,
                URS_QQ,
                URS_WEIBO
        };
    }

    private static OAuthSource[] getMethodsWithYixin() {
        return new OAuthSource[]{
                URS_MOBILE,
                URS_EMAIL,
                URS_QQ,
                URS_WEIBO,
                YIXIN
        };
    }

    public static boolean isCloudMusic(OAuthSource authSource) {
        // Reference comparison: an equal but separate CloudMusicSource would not match.
        return authSource == CLOUD_MUSIC;
    }

    public static boolean isAbstractSource(OAuthSource oAuthSource) {
        // True for CLOUD_MUSIC and for any other AbstractOAuthSource subclass instance; null gives
        // false.
        return oAuthSource != null && oAuthSource instanceof AbstractOAuthSource;
    }
}
