/*
 * Drives login from stored token to playable account. login chooses a path from the token's
 * status: a usable token goes to onTokenReady, a missing or expired one opens the login UI, and
 * one near expiry is refreshed first; fetchAppToken exchanges an auth code the same way.
 * onTokenReady asks AccountManager for the account and records the request's result code in
 * accountStatus. handleAccountResult then shows an error dialog, reopens login, or starts the game
 * session and reports the channel. The constructor saves itself as the static instance and
 * registers with its AccountManager, so a logout clears both account and token.
 */
package im.yixin.gamesdk.authorization;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import im.yixin.common.log.Logger;
import im.yixin.common.web.UrlLauncher;
import im.yixin.gamesdk.api.GameTimeSynchronous;
import im.yixin.gamesdk.api.YXGameApiFactory;
import im.yixin.gamesdk.api.YXGameCallbackListener;
import im.yixin.gamesdk.channel.ChannelExtra;
import im.yixin.gamesdk.net.HttpClientHolder;
import im.yixin.gamesdk.net.SdkConfig;
import im.yixin.gamesdk.meta.GameAccount;
import im.yixin.gamesdk.meta.MetaInfo;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class AuthManager implements AccountStateListener {

    /**
     * Set by the most recent constructor call; null until one runs.
     */
    private static AuthManager instance;
    /**
     * Result code of the latest account request, -1 until its per-request listener runs;
     * handleAccountResult branches on it.
     */
    private int accountStatus;
    /**
     * Activity from the last login call; used as the fallback for dialogs and to reopen login.
     */
    private Activity activity;
    /**
     * Taken from the account result when the code is 900 and shown as the dialog text.
     */
    private String pi;
    private TokenManager tokenManager;
    private AccountManager accountManager;

    // region 初始化

    public AuthManager() {
        instance = this;
        tokenManager = new TokenManager();
        accountManager = new AccountManager();
        // Registering here lets AccountManager.logout reach onLogout below, which clears the
        // account and the saved token.
        getAccountManager().registerStateListener(this);
    }

    /**
     * Null if no AuthManager has been constructed.
     */
    public static AuthManager getInstance() {
        return instance;
    }

    // endregion

    public GameAccount getAccount(AccountCallback callback) {
        return accountManager.getAccount(callback);
    }

    public void login(Activity activity) {
        this.activity = activity;
        // getLoginStatus also loads the saved token into TokenManager, so getToken sees it
        // afterwards.
        final int loginStatus = tokenManager.getLoginStatus();
        final String str = String.valueOf(activity);
        Logger.info(AuthManager.class, "login status:" + loginStatus + " activity:" + str);
        // 0: token valid, 1: no token, 2: token needs refresh, 3: token expired
        switch (loginStatus) {
            case 0:
                onTokenReady(activity);
                break;
            // No token and an expired token both go to the login UI; any status outside 0 to 3
            // does nothing.
            case 1:
            case 3:
                LoginLauncher.launchLogin(activity);
                break;
            // Near expiry: refresh first; the listener goes on to onTokenReady on success or the
            // login UI on failure.
            case 2:
                tokenManager.verifyToken(createTokenListener(activity));
                break;
        }
    }

    /**
     * On success the token is saved and the account flow starts; otherwise the login UI opens.
     */
    public void fetchAppToken(Activity activity, String code) {
        final String str = String.valueOf(activity);
        Logger.info(AuthManager.class, "fetchAppToken activity:" + str);
        tokenManager.fetchTokenByCode(code, createTokenListener(activity));
    }

    /**
     * TokenManager reports only 0 or 1 to this listener.
     */
    private YXGameCallbackListener<Void> createTokenListener(final Activity activity) {
        final String str = String.valueOf(activity);
        Logger.info(AuthManager.class, "tokenListenerWrapper activity:" + str);
        return new YXGameCallbackListener<Void>() {
            @Override
            public void callback(int code, Void obj) {
                if (code == 0) {
                    onTokenReady(activity);
                } else {
                    LoginLauncher.launchLogin(activity);
                }
            }
        };
    }

    /**
     * Only installs the login listener that receives 1000, 1001 and 1002; no request starts here.
     */
    public void fetchAccount(YXGameCallbackListener<Void> loginListener) {
        accountManager.setLoginListener(loginListener);
    }

    public void logout(boolean isActive) {
        // logout
        accountManager.logout(isActive);

        // destroy urs
        UrsAuthManager.release();
    }

    /**
     * Resets accountStatus to -1, then requests the account. The per-request listener records the
     * code, and pi for 900, before any broadcast. If a fetch is already running, that listener
     * never runs and accountStatus stays -1, so a null account reopens login.
     */
    public void onTokenReady(final Activity activity) {
        String str = String.valueOf(activity);
        Logger.info(AuthManager.class, "afterGetToken activity:" + str);

        accountStatus = -1;
        AccountCallback callback = new AccountCallback() {
            @Override
            public void onGetAccount(GameAccount account) {
                // Removing itself keeps this callback from firing again on later broadcasts such
                // as clearAccount.
                accountManager.removeAccountCallback(this);
                handleAccountResult(account, activity);
            }
        };

        accountManager.requestAccount(callback, new YXGameCallbackListener<GameAccount>() {
            @Override
            public void callback(int code, GameAccount obj) {
                accountStatus = code;
                if (accountStatus == 900) {
                    pi = obj.getPi();
                }
            }
        });
    }

    /**
     * Opens the certification page built from the current token and source game id, with the close
     * control hidden.
     */
    private void openAccountCenter(Context context) {
        Bundle extras = new Bundle();
        extras.putBoolean("close_visibility", false);
        String url = SdkConfig.Urls.certificationUrl(getToken(), MetaInfo.sourceGameId);
        UrlLauncher.openUrlWithOptions(context, url, true, extras);
    }

    /**
     * With no account, codes 410 and 900 give a blocking dialog, with fixed text or pi, and any
     * other code reopens the login UI. With an account, the session timer starts, the channel is
     * reported, and a non-register user is sent to the certification page.
     */
    private void handleAccountResult(GameAccount account, Activity activity) {
        int accountStatus = this.accountStatus;
        String accountStr = String.valueOf(account);
        Logger.info(AuthManager.class, "afterGetAccount accountStatus:" + accountStatus + " GameAccount:" + accountStr);

        if (account == null) {
            String alertStr;
            if (this.accountStatus == 410) {
                alertStr = "尊敬的用户您好！该渠道由于已终止合作或涉嫌违规行为，已暂停新账号注册登录，只支持老用户登录！可关注微信公众号【示例服务号】重新下载游戏！";
            } else if (this.accountStatus == 900) {
                alertStr = pi;
            } else {
                // Uses the activity saved by login, not the parameter, which is null when relogin
                // is the caller.
                LoginLauncher.launchLogin(this.activity);
                return;
            }

            showErrorDialog(activity, alertStr);
        } else {
            GameTimeSynchronous.get().onGameStart();

            reportDistribution();

            if (!account.isRegisterUser()) {
                openAccountCenter(YXGameApiFactory.get().getApplicationContext());
            }
        }
    }

    /**
     * Fire-and-forget POST of game id and distribution number, skipped when the channel has no
     * extra or no number; errors while building it are logged and the response is closed unread.
     */
    private void reportDistribution() {
        try {
            ChannelExtra channelExtra = MetaInfo.getChannelInfo().getExtra();
            Logger.info("bindDistribution:" + channelExtra);
            if (channelExtra != null) {
                if (TextUtils.isEmpty(channelExtra.getDistributionNo())) {
                    return;
                }
                JSONObject params = new JSONObject();
                params.put("gameId", MetaInfo.getGameId());
                params.put("distributionNo", channelExtra.getDistributionNo());
                RequestBody body = HttpClientHolder.jsonBody(params.toString());
                Request.Builder builder = new Request.Builder();
                builder.url(SdkConfig.Urls.distributionStatUrl());
                builder.post(body);
                HttpClientHolder.newCall(builder.build()).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Do nothing
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Do nothing
                        response.close();
                    }
                });
            }
        } catch (Exception e) {
            Logger.error(AuthManager.class, "bind distribution error", e);
        }
    }

    public void removeAccountCallback(AccountCallback callback) {
        accountManager.removeAccountCallback(callback);
    }

    public boolean isLoggedIn() {
        return accountManager.isLoggedIn();
    }

    public String getToken() {
        return tokenManager.getToken();
    }

    public AccountManager getAccountManager() {
        return accountManager;
    }

    @Override
    public void onLogout() {
        // Broadcasts null to queued callbacks and writes an empty token to prefs.
        accountManager.clearAccount();
        tokenManager.clearTokenEntry();
    }

    @Override
    public void onAccountChange() {
    }

    public TokenManager getTokenManager() {
        return tokenManager;
    }

    /**
     * Calls onAccountReady directly, the step AccountManager skips when it opens
     * SetUserMobileActivity.
     */
    public void checkUserMobile() {
        accountManager.onAccountReady();
    }

    /**
     * Posted to the main looper so the dialog is built on the UI thread whatever thread delivered
     * the result.
     */
    void showErrorDialog(final Activity activity, final String str) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Falls back to the stored activity when the given one is null or finishing.
                Activity context = activity == null || activity.isFinishing() ? AuthManager.this.activity : activity;
                new AlertDialog.Builder(context).setMessage(str).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        LoginLauncher.launchLogin(AuthManager.this.activity);
                        // Passing false keeps 1001 from reaching the login listener; the URS state
                        // is still released.
                        logout(false);
                    }
                }).create().show();
            }
        });
    }

    /**
     * Re-requests the account with no activity; failures fall back to the activity stored by
     * login.
     */
    public void relogin() {
        onTokenReady((Activity) null);
    }
}
