/*
 * Holds the game id, secret and channel game id, which init reads from the app's meta-data through
 * MetaParseUtil. It is a lazily created singleton, and its getters return null until init has run.
 * The SDK version, version name and source type are fixed values, not read from anywhere.
 */
package im.yixin.gamesdk.storage;

import android.content.Context;

import im.yixin.gamesdk.util.MetaParseUtil;
import im.yixin.gamesdk.util.YXLogUtil;

/**
 * 基础数据仓库，用于存储基础不变的仓库
 */
public class MetaInfoStore {

    private static final String META_KEY_GAME_ID = "YX_GAME_ID";
    private static final String META_KEY_GAME_SECRET = "YX_GAME_SECRET";
    private static final String META_KEY_CHANNEL_GAME_ID = "YX_CHANNEL_GAME_ID";

    private static volatile MetaInfoStore sInstance;

    private Context context;

    private String gameId;
    private String gameSecret;
    private String gameChannelId;

    /**
     * Double-checked locking on the volatile field creates a single shared instance.
     */
    public static MetaInfoStore get() {
        if (sInstance == null) {
            synchronized (MetaInfoStore.class) {
                if (sInstance == null) {
                    sInstance = new MetaInfoStore();
                }
            }
        }
        return sInstance;
    }

    private MetaInfoStore() {

    }

    /**
     * Returns this so calls can be chained. Calling it again reads all three values again from the
     * new context.
     */
    public MetaInfoStore init(Context context) {
        this.context = context;
        loadInfo();
        return this;
    }

    private void loadInfo() {
        this.gameId = MetaParseUtil.getMetaValue(context, META_KEY_GAME_ID);
        this.gameSecret = MetaParseUtil.getMetaValue(context, META_KEY_GAME_SECRET);
        this.gameChannelId = MetaParseUtil.getMetaValue(context, META_KEY_CHANNEL_GAME_ID);

        // When the secret is set, the log shows "***" in its place, and null when it is not.
        YXLogUtil.d("call MetaLoad with (gameId:" + this.gameId
                + ", gameSecret:" + (this.gameSecret != null ? "***" : null)
                + ", gameChannelId:" + this.gameChannelId
                + ", shellVer:" + getSDKVersion()
                + ", shellVerName:" + getSDKVersionName() + " )");
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameChannelId() {
        return gameChannelId;
    }

    public String getGameSecret() {
        return gameSecret;
    }

    public String getSDKVersion() {
        return "54";
    }

    public String getSDKVersionName() {
        return "5.4.0";
    }

    public int getSourceType() {
        return 999;
    }

}
