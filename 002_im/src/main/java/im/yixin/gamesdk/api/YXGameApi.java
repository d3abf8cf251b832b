/*
 * Declares what the game can ask of the SDK: login with or without a code, logout, exit, account
 * info and token, its id and secret, and passing requests and incoming intents between the game
 * and the YX app.
 */
package im.yixin.gamesdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import im.yixin.gamesdk.meta.GameAccount;
import im.yixin.open.sdk.api.BaseReq;
import im.yixin.open.sdk.api.IYXAPICallbackEventHandler;

/**
 * The game SDK as the game sees it; YXGameApiFactory hands out the one instance.
 */
public interface YXGameApi {

    void login(Activity activity);

    void login(Activity activity, String code);

    void logout();

    void exit(Activity activity, YXGameCallbackListener<Boolean> callback);

    void getAccountInfo(YXGameCallbackListener<GameAccount> callback) throws Exception;

    String getToken();

    Context getApplicationContext();

    String getGameId();

    String getGameSecret();

    boolean isYXAppInstalled();

    boolean sendRequest(BaseReq req);

    /**
     * The entry activity passes every intent it receives here, with itself as the handler for
     * onReq and onResp.
     */
    boolean handleIntent(Intent intent, IYXAPICallbackEventHandler handler);

    boolean isDCSdk();
}
