/*
 * Implements the game API by wiring the SDK's singletons together and forwarding calls. Login
 * state and tokens go to AuthManager; app registration, intents and capability checks go to the
 * IYXAPI built for the game id; account lookups go to GameService. The constructor initialises
 * each subsystem once and records an sdkInit event. Token-guarded calls first pass
 * checkAccessToken, which logs the user out and answers 401 when no token is held.
 */
package im.yixin.gamesdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import im.yixin.common.log.Logger;
import im.yixin.common.util.SdkUtil;
import im.yixin.gamesdk.authorization.AuthManager;
import im.yixin.gamesdk.config.ConfigManager;
import im.yixin.gamesdk.cache.GameSdkDatabase;
import im.yixin.gamesdk.dialog.ExitDialog;
import im.yixin.gamesdk.net.GameService;
import im.yixin.gamesdk.net.SdkConfig;
import im.yixin.gamesdk.floater.FloaterManager;
import im.yixin.gamesdk.meta.GameAccount;
import im.yixin.gamesdk.meta.MetaInfo;
import im.yixin.gamesdk.plugin.PluginHost;
import im.yixin.gamesdk.tracker.HubbleTracker;
import im.yixin.open.sdk.api.BaseReq;
import im.yixin.open.sdk.api.IYXAPI;
import im.yixin.open.sdk.api.IYXAPICallbackEventHandler;
import im.yixin.open.sdk.api.YXAPIFactory;
import im.yixin.open.sdk.util.StringUtil;
import im.yixin.paysdk.PayAuthListener;

public class GameApiImpl implements YXGameApi {
    private static final String TAG = "GameApiImpl";

    private AuthManager mLoginManager;
    private IYXAPI mYXApi;

    /**
     * PluginHost is initialised first because the IYXAPI is created here from
     * PluginHost.getHostContext(), and HubbleTracker.init likewise comes before the getInstance
     * call that logs the sdkInit timestamp.
     */
    protected GameApiImpl(Context applicationContext, Context pluginContext) {
        PluginHost.init(applicationContext, pluginContext);
        mLoginManager = new AuthManager();
        GameSdkDatabase.getInstance(applicationContext);
        mYXApi = YXAPIFactory.createYXAPI(PluginHost.getHostContext(),
                MetaInfo.getGameId());
        GameService.init();
        SdkConfig.setConfig(SdkUtil.loadConfig(applicationContext));
        FloaterManager.init();
        PayAuthListener.init();
        ConfigManager.init();
        HubbleTracker.init(pluginContext);
        HubbleTracker.getInstance().trackEventWithProperty("sdkInit", "timestamp",
                String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Whenever the stored token is blank, this logs out, reports code 401 with null data to the
     * callback if one is given, and returns false; callers must stop on false.
     */
    private boolean checkAccessToken(YXGameCallbackListener requestCallback) {
        try {
            checkArgumentsNotBlank(mLoginManager.getToken());
            return true;
        } catch (IllegalArgumentException e) {
            Logger.error(YXGameApi.class, "token为空", e);
            logout();
            if (requestCallback != null) {
                requestCallback.callback(401, null);
            }
            return false;
        }
    }

    /**
     * A null or empty argument list passes; otherwise the first blank entry throws with its index,
     * so checkArgumentsNotBlank("abc", "") reports arguments 1.
     */
    public void checkArgumentsNotBlank(String... args) throws IllegalArgumentException {
        if (args == null || args.length < 1) {
            return;
        }

        for (int i = 0; i < args.length; i++) {
            if (StringUtil.isBlank(args[i])) {
                throw new IllegalArgumentException("arguments " + i + " is blank, invalid!");
            }
        }
    }

    public void exit(Activity activity, YXGameCallbackListener<Boolean> callback) {
        // With no one logged in, exit succeeds at once with code 0 and true and no dialog is
        // shown; callback must be non-null on this path.
        if (!isLogin()) {
            callback.callback(0, true);
            return;
        }
        ExitDialog.show(activity, callback);
    }

    @Override
    public void getAccountInfo(final YXGameCallbackListener<GameAccount> originalCallback) throws Exception {
        if (!checkAccessToken(originalCallback)) {
            return;
        }
        // The wrapper stamps the current token onto a returned account and then forwards every
        // result, a null account included, to the caller's callback.
        GameService.getInstance().fetchUserInfo(new YXGameCallbackListener<GameAccount>() {

            @Override
            public void callback(int code, GameAccount data) {
                if(data != null) {
                    data.setToken(GameApiImpl.this.getToken());
                }
                originalCallback.callback(code, data);
            }
        });
    }

    @Override
    public Context getApplicationContext() {
        return PluginHost.getHostContext();
    }

    @Override
    public String getGameId() {
        return MetaInfo.getGameId();
    }

    @Override
    public String getGameSecret() {
        return MetaInfo.getGameSecret();
    }

    @Override
    public String getToken() {
        return mLoginManager.getToken();
    }

    public boolean handleIntent(Intent intent, IYXAPICallbackEventHandler handler) {
        return mYXApi.handleIntent(intent, handler);
    }

    public boolean isLogin() {
        return mLoginManager.isLoggedIn();
    }

    /**
     * This build is the full SDK, not the DC one, so accounts are read with all their fields.
     */
    @Override
    public boolean isDCSdk() {
        return false;
    }

    /**
     * Always reports ready; no initialisation state is checked.
     */
    public boolean isReady() {
        return true;
    }

    public boolean isSupportCollect() {
        return mYXApi.isSupportCollect();
    }

    public boolean isSupportOauth() {
        return mYXApi.isSupportOauth();
    }

    @Override
    public boolean isYXAppInstalled() {
        return mYXApi.isYXAppInstalled();
    }

    public void login(Activity activity) {
        Logger.info(GameApiImpl.class, "LoginManager login activity:" + activity);
        mLoginManager.login(activity);
    }

    /**
     * The data string goes straight to AuthManager.fetchAppToken instead of starting the
     * interactive login.
     */
    public void login(Activity activity, String data) {
        mLoginManager.fetchAppToken(activity, data);
    }

    @Override
    public void logout() {
        // Passes true to AuthManager.logout; checkAccessToken also takes this path when the token
        // is blank.
        mLoginManager.logout(true);
    }

    public boolean registerGame() {
        return mYXApi.registerApp();
    }


    /**
     * Registration fetches the account through AuthManager, which reports to the given callback.
     */
    public void registerGameMonitor(YXGameCallbackListener<Void> callback) {
        mLoginManager.fetchAccount(callback);
    }

    @Override
    public boolean sendRequest(BaseReq req) {
        return mYXApi.sendRequest(req);
    }

    public void unRegisterGame() {
        mYXApi.unRegisterApp();
    }

    public void unregisterGameMonitor(YXGameCallbackListener<Void> callback) {

    }
}
