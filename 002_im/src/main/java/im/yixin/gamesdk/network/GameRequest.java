package im.yixin.gamesdk.network;

import android.content.Context;

import im.yixin.gamesdk.api.YXGameCallbackListener;
import im.yixin.gamesdk.config.SdkConfig;
import im.yixin.gamesdk.meta.GameAccount;

/**
 * 服务器通用请求
 * <p/>
 */
public interface GameRequest {

    /**
     * 检查游戏更新信息
     *
     */
    void checkUpgrade(Context activityContext);

    /**
     * 获取游戏内通用空间用户信息
     *
     */
    void getAccount(YXGameCallbackListener<GameAccount> accountListener) throws Exception;

    /**
     * 获取SDK配置信息
     *
     */
    void getConfig(YXGameCallbackListener<SdkConfig> callbackListener);

}
