package im.yixin.gamesdk.net;

import android.content.Context;

import im.yixin.gamesdk.api.YXGameCallbackListener;
import im.yixin.gamesdk.config.GameConfig;
import im.yixin.gamesdk.meta.GameAccount;

/**
 * 服务器通用请求
 * <p/>
 */
public interface AccountCallback {

    /**
     * 检查游戏更新信息
     *
     */
    void checkUpgrade(Context activityContext);

    /**
     * 获取游戏内通用空间用户信息
     *
     */
    void fetchUserInfo(YXGameCallbackListener<GameAccount> accountListener) throws Exception;

    /**
     * 获取SDK配置信息
     *
     */
    void fetchConfig(YXGameCallbackListener<GameConfig> callbackListener);

}
