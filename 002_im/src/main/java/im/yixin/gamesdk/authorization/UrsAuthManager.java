/*
 * Sets up the URS login SDK once and turns a finished URS login into the game's token.
 * initInstance creates the single manager and starts the app registration with the manager as
 * callback, so onSuccess or onError clears the initializing flag. login stores the token held in
 * NEConfig as the access token and hands on to AuthManager; loginWithCredentials first writes
 * wap-authorized credentials into NEConfig. release clears the URS login data and drops the
 * instance, so the next initInstance builds a new manager and calls createAPI again.
 */
package im.yixin.gamesdk.authorization;

import android.app.Activity;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;

import im.yixin.common.log.Logger;
import im.yixin.gamesdk.authorization.activity.wap.WapOAuthTarget;
import im.yixin.gamesdk.authorization.model.TokenInfo;
import im.yixin.gamesdk.authorization.model.UserCredential;
import im.yixin.gamesdk.authorization.source.ResOAuthSource;
import im.yixin.gamesdk.plugin.PluginHost;

/**
 * 用户中心(URS)登录：初始化URS SDK，URS登录完成后以URS的token作为游戏token
 */
public class UrsAuthManager implements URSAPICallback {

    /**
     * The product code passed to createAPI and placed in the registration page URL.
     */
    private static final String PRODUCT = "gp";

    /**
     * URS注册页面，注册成功后跳转到 game.example//register_success
     */
    public static final String REG_INIT_URL = "http://reg.example/reg/mobile?product=" + PRODUCT
            + "&url=http://game.example//register_success";

    private static UrsAuthManager instance;

    /**
     * True from the moment the init request is sent until one of the two callbacks clears it.
     * While it is true, initInstance sends no further request.
     */
    private boolean initializing;

    /**
     * Creates the manager once and, while the app has no URS id and key yet, asks for them. Calls
     * made while that request runs send no second one.
     */
    public static synchronized void initInstance() {
        if (instance == null) {
            instance = new UrsAuthManager();
            URSdk.createAPI(PluginHost.getHostContext(), PRODUCT);
        }
        if (!instance.isInitialized() && !instance.initializing) {
            instance.initializing = true;
            URSdk.attach(instance).requestInitMobApp();
        }
    }

    /**
     * Null until initInstance has run, and again after release.
     */
    public static UrsAuthManager getInstance() {
        return instance;
    }

    /**
     * Drops the URS session on logout; the app's id and key stay.
     */
    public static synchronized void release() {
        if (instance != null) {
            NEConfig.clearLoginData();
            instance = null;
        }
    }

    public boolean isInitialized() {
        return NEConfig.checkIfInit(NEConfig.NEW_INIT_WAY);
    }

    public NEConfig getConfig() {
        return new NEConfig();
    }

    /**
     * URS登录完成：保存以URS token为access token的TokenInfo，然后获取帐号
     */
    public void login(Activity activity, ResOAuthSource source) {
        TokenInfo tokenInfo = new TokenInfo();
        tokenInfo.setAccessToken(NEConfig.getToken());
        tokenInfo.setSource(source);
        // The token entry is saved before onTokenReady is called, so it is already in place when
        // AuthManager continues.
        AuthManager.getInstance().getTokenManager().updateTokenEntry(tokenInfo, true);
        AuthManager.getInstance().onTokenReady(activity);
    }

    /**
     * wap授权(QQ、微博)返回的URS凭证，存入URS配置后按该授权来源登录
     */
    public void loginWithCredentials(Activity activity, UserCredential credential, WapOAuthTarget target) {
        // The credential's username is stored both as user name and as SSN. login then reads the
        // token back through NEConfig.getToken.
        NEConfig.setToken(credential.getToken());
        NEConfig.setUserName(credential.getUsername());
        NEConfig.setSSN(credential.getUsername());
        login(activity, target.getAuthSource());
    }

    public void requestWebTicket(String url, URSAPICallback callback) {
        // The result goes to the given callback, not to this manager, so the initializing flag is
        // untouched.
        URSdk.attach(callback).aquireWebTicket(url, null, null);
    }

    @Override
    public void onSuccess(URSAPI api, Object data, Object tag) {
        initializing = false;
    }

    @Override
    public void onError(URSAPI api, int code, int statusCode, String message, Object err, Object tag) {
        initializing = false;
        // Only the status code and message are logged; code, err and tag are dropped.
        Logger.warn(UrsAuthManager.class, "urs init failed: " + statusCode + " " + message);
    }
}
