/*
 * Builds an OAuth source for a channel login that is configured at run time. It uses primary
 * "channel", the channel id as secondary, and the channel app's name and icon. Every authorization
 * it starts goes through AppAuthorizer.
 */
package im.yixin.gamesdk.authorization.source;

import im.yixin.gamesdk.authorization.authorizer.AppAuthorizer;
import im.yixin.gamesdk.authorization.login.AuthLoginHandler;
import im.yixin.gamesdk.authorization.model.AppAuthInfo;

/**
 * 动态的渠道登录方式
 */
public class ChannelAuthorizer extends AbstractOAuthSource {
    public ChannelAuthorizer(AppAuthInfo authModel) {
        super("channel", authModel.getChannelId(), authModel.getChannelAppName(), authModel.getChannelAppIcon());
    }

    public ChannelAuthorizer(String primary, String secondary, String nameText, String iconUrl) {
        super(primary, secondary, nameText, iconUrl);
    }

    @Override
    public String getType() {
        // Joins the four parts with "@@". For example, channel, 7, Foo and extra x give
        // "channel@@7@@Foo@@x".
        return getPrimary() + "@@" + getSecondary() +
                "@@" + getName() + "@@" + getExtra();
    }

    @Override
    protected AuthLoginHandler createAuth() {
        return new AppAuthorizer(this);
    }
}
