/*
 * A login source that hands out an AuthLoginHandler only once its AppAuthInfo has been set; each
 * subclass makes the handler in createAuth.
 */
package im.yixin.gamesdk.authorization.source;

import im.yixin.gamesdk.authorization.login.AuthLoginHandler;
import im.yixin.gamesdk.authorization.model.AppAuthInfo;

/**
 * 渠道登录类型
 */
public abstract class AbstractOAuthSource extends OAuthSource {
    private AppAuthInfo authModel;

    AbstractOAuthSource(String primary, String secondary, int nameRes, int iconRes) {
        super(primary, secondary, nameRes, iconRes);
    }

    AbstractOAuthSource(String primary, String secondary, String nameText, String iconUrl) {
        super(primary, secondary, nameText, iconUrl);
    }

    public void setAuthModel(AppAuthInfo authModel) {
        this.authModel = authModel;
    }

    protected abstract AuthLoginHandler createAuth();

    public AuthLoginHandler getTask() {
        // Null until setAuthModel has been given a non-null model; otherwise createAuth is called
        // again on every call.
        return authModel == null ? null : createAuth();
    }

    public AppAuthInfo getAuthModel() {
        return authModel;
    }
}
