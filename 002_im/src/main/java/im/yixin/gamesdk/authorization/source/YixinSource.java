/*
 * Declares the Yixin login option with its name and icon resources and the type key YIXIN.
 */
package im.yixin.gamesdk.authorization.source;

import im.yixin.game.sdk.core.R;

/**
 * 描述易信登陆
 */
public class YixinSource extends OAuthSource {
    public YixinSource() {
        super("yixin", "", R.string.login_yx, R.drawable.icon_login_yixin_selector);
    }

    @Override
    public String getType() {
        return "YIXIN";
    }
}
