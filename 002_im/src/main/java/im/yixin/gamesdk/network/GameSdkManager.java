/*
 * A lazily created singleton that picks the server environment and issues account, config and
 * upgrade requests. Construction registers the instance as an account-state listener and probes
 * the host to call ApiUrls.setEnvironment, so a getInstance call has configured the endpoint URLs
 * when it returns. Each request builds an ApiRequestTask with a URL, an optional result key, a
 * callback and a parser, and passes it to GameTaskManager.submitRequest. Logout cancels running
 * tasks and clears the task queue, while an account change only clears the queue.
 */
package im.yixin.gamesdk.network;

import android.content.Context;
import android.text.TextUtils;

import im.yixin.common.log.Logger;
import im.yixin.common.task.TaskQueue;
import im.yixin.gamesdk.api.YXGameCallbackListener;
import im.yixin.gamesdk.authorization.AccountStateListener;
import im.yixin.gamesdk.authorization.LoginManager;
import im.yixin.gamesdk.config.SdkConfig;
import im.yixin.gamesdk.meta.GameAccount;
import im.yixin.gamesdk.meta.YXGamePackage;
import im.yixin.gamesdk.f.parser.ResultParsers;
import im.yixin.gamesdk.f.request.ApiRequestTask;
import im.yixin.gamesdk.storage.SdkPreferences;
import im.yixin.gamesdk.upgrade.UpgradeActivity;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * sdk数据中心
 */
public class GameSdkManager
        implements AccountStateListener, GameRequest {

    private static GameSdkManager instance;

    // =============ctor===============
    private GameSdkManager() {
        // Registering here is what routes onLogout and onAccountChange to this object.
        LoginManager.getInstance().getAccountManager().addListener(this);
        detectEnvironment();
    }

    public static void init() {
        if (instance == null) {
            instance = new GameSdkManager();
        }
    }

    public static GameSdkManager getInstance() {
        // getInstance creates the instance on first use, so the environment probe runs on
        // whichever call comes first.
        init();
        return instance;
    }

    /**
     * 探测环境
     */
    private void detectEnvironment() {
        // Starts as true, so an exception during the probe leaves the online (https) environment
        // in place.
        boolean isOnline = true;
        OkHttpClient httpClient = new OkHttpClient();
        // The probe always goes over https, whatever environment it ends up selecting.
        String checkUrl = ApiUrls.HTTPS_SCHEME + ApiUrls.HOST + "/resource/images/common/nil.gif";
        Request.Builder builder = new Request.Builder();
        Request request = builder.a(checkUrl).d();
        Call httpCall = httpClient.newCall(request);
        try {
            Response response = httpCall.b();
            String env = response.b("env");
            response.close();
            // TextUtils.equals accepts null, so a missing "env" value also selects the offline
            // (http) environment.
            if (!TextUtils.equals(env, "online")) {
                isOnline = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 设置接口环境
        ApiUrls.setEnvironment(isOnline);
    }

    /**
     * 检查游戏更新信息
     *
     */
    @Override
    public void checkUpgrade(final Context context) {
        ApiRequestTask.Builder builder = new ApiRequestTask.Builder<String>();
        builder.setUrl(ApiUrls.ApiEndpoints.getGameInfoUrl());
        builder.setResultKey("game");

        builder.setCallback(new YXGameCallbackListener<YXGamePackage>() {
            @Override
            public void callback(int code, YXGamePackage packageInfo) {
                onResult(code, packageInfo);
            }

            protected void onResult(int code, YXGamePackage packageInfo) {
                // CODE_FAILED, CODE_TIMEOUT and CODE_UNKNOWN all equal -2, so this test matches
                // any of them. A null package is treated the same way.
                if (code == ResultCode.CODE_UNKNOWN || packageInfo == null) {
                    Logger.info(GameSdkManager.class, "there is no game upgrade info");
                } else {
                    YXGamePackage lastPackage = YXGamePackage.fromJson(SdkPreferences.getLastUpgradePackageInfo());
                    // The upgrade screen opens when the upgrade is forced, when no last package is
                    // stored, or when the stored one differs by YXGamePackage.equals. A stored,
                    // equal, non-forced package shows nothing.
                    if (packageInfo.isForceUpgrade() || lastPackage == null || !lastPackage.equals(packageInfo)) {
                        UpgradeActivity.start(context, packageInfo);
                    }
                }
            }
        });
        builder.setParser(ResultParsers.<YXGamePackage>gamePackageParser());
        GameTaskManager.submitRequest(builder);
    }

    /**
     * 获取游戏内通用空间用户信息
     *
     */
    @Override
    public void getAccount(YXGameCallbackListener<GameAccount> accountListener) throws Exception {
        // A null listener means no request is sent at all.
        if (accountListener == null) {
            return;
        }
        ApiRequestTask.Builder builder = new ApiRequestTask.Builder<String>();
        builder.setUrl(ApiUrls.ApiEndpoints.getUserInfoUrl());
        builder.setResultKey("userinfo");
        builder.setCallback(accountListener);
        builder.setParser(ResultParsers.innerGameAccountParser());
        GameTaskManager.submitRequest(builder);
    }

    /**
     * 获取SDK配置信息
     *
     */
    @Override
    public void getConfig(YXGameCallbackListener<SdkConfig> callbackListener) {
        ApiRequestTask.Builder builder = new ApiRequestTask.Builder<SdkConfig>();
        builder.setUrl(ApiUrls.ApiEndpoints.getConfigUrl());
        builder.setCallback(callbackListener);
        builder.setParser(ResultParsers.gamesdkModelParser());
        GameTaskManager.submitRequest(builder);
    }

    @Override
    public void onLogout() {
        // Logout stops requests already handed to the executor as well as queued jobs.
        GameTaskManager.cancelAll();
        TaskQueue.clear();
    }

    @Override
    public void onAccountChange() {
        // An account change only drops queued jobs; running requests continue.
        TaskQueue.clear();
    }
}
