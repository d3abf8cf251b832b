package im.yixin.gamesdk.authorization.source;

import im.yixin.game.sdk.core.R;
import im.yixin.gamesdk.authorization.authorizer.BaseAuthorizer;
import im.yixin.gamesdk.authorization.authorizer.CloudMusicAuthorizer;

/**
 * 描述云音乐登陆
 */
public class CloudMusicSource extends ChannelSource {
    public CloudMusicSource() {
        super("netease_cloud_music", "netease_cloud_music", R.string.login_cloud_music,
                R.drawable.icon_login_netease_music_selector);
    }

    /**
     * This key makes fromKey return the shared OAuthSources.cloudMusic instance, which
     * isCloudMusic compares by reference.
     */
    @Override
    public String serialize() {
        return "NETEASE_CLOUD_MUSIC";
    }

    @Override
    protected BaseAuthorizer createAuth() {
        return new CloudMusicAuthorizer(this);
    }
}
