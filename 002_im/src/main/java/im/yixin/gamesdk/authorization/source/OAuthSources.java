package im.yixin.gamesdk.authorization.source;

import android.text.TextUtils;

import im.yixin.game.sdk.core.R;
import im.yixin.gamesdk.meta.MetaInfo;

/**
 * OAuth登陆类型
 */
public class OAuthSources {
    /**
     * These are shared instances. fromKey hands them back, so identity checks such as isCloudMusic
     * hold for restored keys.
     */
    public static OAuthSource yixin = new YixinSource();
    public static ChannelSource cloudMusic = new CloudMusicSource();
    public static UrsSource mobile = new UrsSource("mobile", R.string.urs_mobile, R.drawable.icon_login_urs_mobile_selector);
    public static UrsSource email = new UrsSource("email", R.string.urs_email, R.drawable.icon_login_urs_email_selector);
    public static UrsSource qq = new UrsSource("qq", R.string.login_qq, R.drawable.icon_login_qq_selector);
    public static UrsSource weibo = new UrsSource("weibo", R.string.login_weibo, R.drawable.icon_login_weibo_selector);

    /**
     * This is the inverse of serialize(). It returns null for null, empty or unknown keys, and for
     * channel keys that split into fewer than four parts.
     */
    public static OAuthSource fromKey(String key) {
        OAuthSource source = null;
        if (!TextUtils.isEmpty(key)) {
            if (TextUtils.equals(key, "YIXIN")) {
                source = yixin;
            } else if (TextUtils.equals(key, "NETEASE_CLOUD_MUSIC")) {
                source = cloudMusic;
            } else if (TextUtils.equals(key, "URS_MOBILE")) {
                source = mobile;
            } else if (TextUtils.equals(key, "URS_EMAIL")) {
                source = email;
            } else if (TextUtils.equals(key, "URS_QQ")) {
                source = qq;
            } else if (TextUtils.equals(key, "URS_WEIBO")) {
                source = weibo;
            } else if (key.startsWith("channel")) {
                String[] typePair = key.split("@@");
                if (typePair.length >= 4) {
                    source = new DynamicChannelSource(typePair[0], typePair[1], typePair[2], typePair[3]);
                }
            }
        }

        return source;
    }

    /**
     * Matches every UrsSource, since they all share the primary "urs".
     */
    public static boolean isUrs(OAuthSource source) {
        return source != null && TextUtils.equals(source.getPrimary(), "urs");
    }

    /**
     * Returns a new array on each call. Yixin is appended last when the channel meta enables it.
     */
    public static OAuthSource[] getLoginMethods() {
        return MetaInfo.getChannelInfo().isYixinLoginEnabled() ? getMethodsWithYixin() : getDefaultMethods();
    }

    public static boolean isYixin(OAuthSource oAuthSource) {
        return oAuthSource != null && TextUtils.equals(oAuthSource.getPrimary(), yixin.getPrimary());
    }

    private static OAuthSource[] getDefaultMethods() {
        return new OAuthSource[]{
                mobile,
                email,
                qq,
                weibo
        };
    }

    private static OAuthSource[] getMethodsWithYixin() {
        return new OAuthSource[]{
                mobile,
                email,
                qq,
                weibo,
                yixin
        };
    }

    public static boolean isCloudMusic(OAuthSource authSource) {
        return authSource == cloudMusic;
    }

    public static boolean isChannel(OAuthSource oAuthSource) {
        return oAuthSource != null && oAuthSource instanceof ChannelSource;
    }
}
