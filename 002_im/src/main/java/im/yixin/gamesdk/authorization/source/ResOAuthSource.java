/*
 * Describes the URS login ways, each with primary "urs" and a secondary such as "mobile", "email",
 * "qq" or "weibo" that the is-checks below compare against.
 */
package im.yixin.gamesdk.authorization.source;

import android.text.TextUtils;

import java.util.Locale;

/**
 * 描述URS的登陆方式
 */
public class ResOAuthSource extends OAuthSource {
    public ResOAuthSource(String secondary, int nameRes, int iconRes) {
        super("urs", secondary, nameRes, iconRes);
    }

    @Override
    public String getType() {
        // "urs" + "_" + "mobile" uppercased gives "URS_MOBILE", one of the keys fromKey maps back
        // to the shared instances.
        return (getPrimary() + "_" + getSecondary()).toUpperCase(Locale.ROOT);
    }

    public boolean isMobile() {
        // TextUtils.equals is null-safe, so a null secondary makes every check return false
        // instead of throwing.
        return TextUtils.equals(getSecondary(), "mobile");
    }

    public boolean isEmail() {
        return TextUtils.equals(getSecondary(), "email");
    }

    public boolean isQQ() {
        return TextUtils.equals(getSecondary(), "qq");
    }

    public boolean isWeibo() {
        return TextUtils.equals(getSecondary(), "weibo");
    }
}
