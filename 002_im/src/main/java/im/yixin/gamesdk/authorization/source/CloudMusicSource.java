/*
 * Declares the cloud music login option: its fixed keys, its display name and icon, the type key
 * that fromKey maps back to the shared instance, and the CloudMusicAuthorizer built for it.
 */
package im.yixin.gamesdk.authorization.source;

import im.yixin.game.sdk.core.R;
import im.yixin.gamesdk.authorization.login.AuthLoginHandler;
import im.yixin.gamesdk.authorization.authorizer.CloudMusicAuthorizer;

/**
 * 描述云音乐登陆
 */
public class CloudMusicSource extends AbstractOAuthSource {
    public CloudMusicSource() {
        super("netease_cloud_music", "netease_cloud_music", R.string.login_cloud_music,
                R.drawable.icon_login_netease_music_selector);
    }

    /**
     * This key makes fromKey return the shared OAuthSources.CLOUD_MUSIC instance, which
     * isCloudMusic compares by reference.
     */
    @Override
    public String getType() {
        return "NETEASE_CLOUD_MUSIC";
    }

    @Override
    protected AuthLoginHandler createAuth() {
        // Passes this source so the authorizer is bound to it.
        return new CloudMusicAuthorizer(this);
    }
}
