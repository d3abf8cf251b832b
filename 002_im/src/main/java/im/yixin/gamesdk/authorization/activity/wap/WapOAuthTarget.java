/*
 * Maps each provider to the numeric code sent as the URL's target parameter and to its auth
 * source.
 */
package im.yixin.gamesdk.authorization.activity.wap;

import im.yixin.gamesdk.authorization.source.OAuthSources;
import im.yixin.gamesdk.authorization.source.ResOAuthSource;

public enum WapOAuthTarget {
    QQ(1, OAuthSources.URS_QQ),
    WEIBO(3, OAuthSources.URS_WEIBO),
    /**
     * WX has no auth source, so getAuthSource returns null.
     */
    WX(6, null);

    private final int wapTarget;
    private final ResOAuthSource authSource;

    WapOAuthTarget(int wapTarget, ResOAuthSource authSource) {
        this.wapTarget = wapTarget;
        this.authSource = authSource;
    }

    public ResOAuthSource getAuthSource() {
        return authSource;
    }

    /**
     * Returned as decimal text; for example, WEIBO gives "3".
     */
    public String getWapTarget() {
        return String.valueOf(wapTarget);
    }

}
