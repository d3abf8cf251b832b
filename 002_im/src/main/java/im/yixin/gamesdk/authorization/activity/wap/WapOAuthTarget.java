package im.yixin.gamesdk.authorization.activity.wap;

import im.yixin.gamesdk.authorization.source.OAuthSources;
import im.yixin.gamesdk.authorization.source.UrsSource;

public enum WapOAuthTarget {
    QQ(1, OAuthSources.qq),
    WEIBO(3, OAuthSources.weibo),
    WX(6, null);

    private final int wapTarget;
    private final UrsSource authSource;

    WapOAuthTarget(int wapTarget, UrsSource authSource) {
        this.wapTarget = wapTarget;
        this.authSource = authSource;
    }

    public UrsSource getAuthSource() {
        return authSource;
    }

    public String getWapTarget() {
        return String.valueOf(wapTarget);
    }

}
