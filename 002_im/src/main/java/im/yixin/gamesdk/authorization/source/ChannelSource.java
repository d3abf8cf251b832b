package im.yixin.gamesdk.authorization.source;

import im.yixin.gamesdk.authorization.authorizer.BaseAuthorizer;
import im.yixin.gamesdk.authorization.model.ChannelAppInfo;

/**
 * 渠道登录类型
 */
public abstract class ChannelSource extends OAuthSource {
    private ChannelAppInfo authModel;

    ChannelSource(String primary, String secondary, int nameRes, int iconRes) {
        super(primary, secondary, nameRes, iconRes);
    }

    ChannelSource(String primary, String secondary, String nameText, String iconUrl) {
        super(primary, secondary, nameText, iconUrl);
    }

    public void setAuthModel(ChannelAppInfo authModel) {
        this.authModel = authModel;
    }

    protected abstract BaseAuthorizer createAuth();

    /**
     * Returns null until setAuthModel gets a non-null model, and otherwise a fresh authorizer on
     * every call. No constructor sets the model.
     */
    public BaseAuthorizer getAuth() {
        return authModel == null ? null : createAuth();
    }

    public ChannelAppInfo getAuthModel() {
        return authModel;
    }
}
