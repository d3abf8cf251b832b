package im.yixin.gamesdk.authorization.source;

import im.yixin.gamesdk.authorization.authorizer.AppAuthorizer;
import im.yixin.gamesdk.authorization.authorizer.BaseAuthorizer;
import im.yixin.gamesdk.authorization.model.ChannelAppInfo;

/**
 * 动态的渠道登录方式
 */
public class DynamicChannelSource extends ChannelSource {
    public DynamicChannelSource(ChannelAppInfo authModel) {
        super("channel", authModel.getChannelId(), authModel.getAppName(), authModel.getAppIcon());
    }

    public DynamicChannelSource(String primary, String secondary, String nameText, String iconUrl) {
        super(primary, secondary, nameText, iconUrl);
    }

    @Override
    public String serialize() {
        return getPrimary() + "@@" + getSecondary() +
                "@@" + getName() + "@@" + getIconUrl();
    }

    @Override
    protected BaseAuthorizer createAuth() {
        return new AppAuthorizer(this);
    }
}
