/*
 * Sends the SDK's game-level HTTP requests (upgrade check, user info, remote config) through
 * TaskRunner and reacts to account events. The singleton registers itself with the account manager
 * in its constructor, so account events reach it only after init or getInstance has run once. On
 * logout it shuts the runner down and clears TaskQueue; on account change it only clears the
 * queue.
 */
package im.yixin.gamesdk.net;

import android.content.Context;

import im.yixin.common.log.Logger;
import im.yixin.common.task.TaskQueue;
import im.yixin.gamesdk.api.YXGameCallbackListener;
import im.yixin.gamesdk.authorization.AccountStateListener;
import im.yixin.gamesdk.authorization.AuthManager;
import im.yixin.gamesdk.cache.SdkPrefs;
import im.yixin.gamesdk.config.GameConfig;
import im.yixin.gamesdk.meta.GameAccount;
import im.yixin.gamesdk.meta.YXGamePackage;
import im.yixin.gamesdk.parser.ResultParsers;
import im.yixin.gamesdk.request.HttpRequest2;
import im.yixin.gamesdk.upgrade.UpgradeActivity;

public class GameService implements AccountStateListener, AccountCallback {

    private static GameService instance;

    private GameService() {
        AuthManager.getInstance().getAccountManager().registerStateListener(this);
    }

    public static void init() {
        if (instance == null) {
            instance = new GameService();
        }
    }

    public static GameService getInstance() {
        init();
        return instance;
    }

    @Override
    public void checkUpgrade(final Context context) {
        HttpRequest2.HttpRequestBuilder builder = new HttpRequest2.HttpRequestBuilder<YXGamePackage>();
        builder.setUrl(SdkConfig.Urls.gameInfoUrl());
        builder.setDataKey("game");
        builder.setListener(new YXGameCallbackListener<YXGamePackage>() {
            @Override
            public void callback(int code, YXGamePackage result) {
                onUpgradeInfo(code, result);
            }

            public void onUpgradeInfo(int code, YXGamePackage packageInfo) {
                // A code of -2 or a null package means there is no upgrade info, and nothing is
                // shown.
                if (code == -2 || packageInfo == null) {
                    Logger.info(GameService.class, "there is no game upgrade info");
                    return;
                }
                // The fetched package is compared with the saved one. An equal, non-forced package
                // is not shown again, while a forced upgrade opens UpgradeActivity even when the
                // two are equal.
                YXGamePackage localInfo = YXGamePackage.fromJson(SdkPrefs.getLastUpgradePackageInfo());
                if (!packageInfo.isForceUpgrade() && localInfo != null
                        && localInfo.equals(packageInfo)) {
                    return;
                }
                UpgradeActivity.start(context, packageInfo);
            }
        });
        builder.setParser(ResultParsers.gamePackageParser());
        // Sent straight to the executor, not through TaskQueue.
        TaskRunner.submitBuilder(builder);
    }

    @Override
    public void fetchUserInfo(YXGameCallbackListener<GameAccount> callback) throws Exception {
        // With no callback, no request is sent at all.
        if (callback == null) {
            return;
        }
        HttpRequest2.HttpRequestBuilder<GameAccount> builder = new HttpRequest2.HttpRequestBuilder<>();
        builder.setUrl(SdkConfig.Urls.idCardInfoUrl());
        // The GameAccount is parsed from the "userinfo" key of the response to the ID-card info
        // URL.
        builder.setDataKey("userinfo");
        builder.setListener(callback);
        builder.setParser(ResultParsers.gameAccountParser());
        TaskRunner.submitBuilder(builder);
    }

    @Override
    public void fetchConfig(YXGameCallbackListener<GameConfig> callback) {
        HttpRequest2.HttpRequestBuilder<GameConfig> builder = new HttpRequest2.HttpRequestBuilder<>();
        builder.setUrl(SdkConfig.Urls.configUrl());
        builder.setListener(callback);
        builder.setParser(ResultParsers.responseModelParser());
        TaskRunner.submitBuilder(builder);
    }

    @Override
    public void onLogout() {
        // TaskRunner.shutdown drops the executor, and the next request creates a fresh one, so
        // service calls made after logout still run.
        TaskRunner.shutdown();
        TaskQueue.clear();
    }

    @Override
    public void onAccountChange() {
        // Queued work is discarded, but the executor keeps running.
        TaskQueue.clear();
    }
}
