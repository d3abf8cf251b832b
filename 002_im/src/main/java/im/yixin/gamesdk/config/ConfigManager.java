/*
 * Singleton that fetches GameConfig from GameService when init() first runs, retrying on failure,
 * and keeps the result for its getters. After a successful fetch it prefetches the exit image.
 * getInstance() returns null until init() has run, and the getters return null until a fetch
 * succeeds.
 */
package im.yixin.gamesdk.config;

import im.yixin.common.image.ImageLoader2;
import im.yixin.gamesdk.api.YXGameCallbackListener;
import im.yixin.gamesdk.net.GameService;

/**
 * 游戏配置管理
 *
 */
public class ConfigManager {

    private static ConfigManager instance = null;


    private GameConfig gameConfig;
    private int retryCount;


    private ConfigManager() {
        // The fetch starts as soon as the single instance is built.
        requestConfig();
    }

    public static void init() {
        // Later calls do nothing once an instance exists, so only one fetch sequence ever starts.
        if (instance == null) {
            instance = new ConfigManager();
        }
    }


    public static ConfigManager getInstance() {
        return instance;
    }


    private void requestConfig() {
        GameService.getInstance().fetchConfig(new YXGameCallbackListener<GameConfig>() {
            // Code 0 counts as success; any other code discards returnObj and retries.
            public void onResult(int code, GameConfig returnObj) {
                if (code == 0) {
                    gameConfig = returnObj;
                    cacheLogo();
                } else {
                    // The post-increment compares the old count: failures at counts 0 to 5 retry,
                    // and the seventh failure (count 6) stops. That is at most seven requests,
                    // with no delay between them.
                    if (retryCount++ > 5) {
                        return;
                    }
                    requestConfig();
                }
            }

            @Override
            public void callback(int responseCode, GameConfig returnObj) {
                // Every response from the service is routed through onResult.
                onResult(responseCode, returnObj);
            }
        });
    }

    private void cacheLogo() {
        if (gameConfig == null) {
            return;
        }

        ExitConfig exitConfig = gameConfig.getExitConfig();
        if (exitConfig != null) {
            ImageLoader2.prefetch(exitConfig.getImage());
        }

    }

    public GameConfig getGameConfig() {
        return gameConfig;
    }

    public ExitConfig getExitConfig() {
        if (gameConfig == null) {
            return null;
        }

        return gameConfig.getExitConfig();
    }

    public QqHookConfig getQqConfig() {
        if (gameConfig == null) {
            return null;
        }

        return gameConfig.getQqConfig();
    }
}
