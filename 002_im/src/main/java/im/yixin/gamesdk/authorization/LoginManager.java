/*
 * Drives the login flow. A saved token is checked, refreshed or requested by code, and a valid
 * token leads to an account fetch. A fetched account starts game-time sync and distribution
 * binding; a missing one sends the user back to authorization. Token state lives in a
 * TokenEntryManager and account state in an AccountManager, both owned here. The manager registers
 * itself for account state events, so a logout clears both.
 */
package im.yixin.gamesdk.authorization;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import im.yixin.common.log.Logger;
import im.yixin.common.web.UrlLauncher;
import im.yixin.gamesdk.api.GameTimeSynchronous;
import im.yixin.gamesdk.api.YXGameApiFactory;
import im.yixin.gamesdk.api.YXGameCallbackListener;
import im.yixin.gamesdk.channel.ChannelExtra;
import im.yixin.gamesdk.meta.GameAccount;
import im.yixin.gamesdk.meta.InnerGameAccount;
import im.yixin.gamesdk.meta.MetaInfo;
import im.yixin.gamesdk.network.ApiUrls;
import im.yixin.gamesdk.network.HttpClientHolder;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class LoginManager implements AccountStateListener {
    /**
     * Set by the constructor, so it is null until a LoginManager is built and then points at the
     * most recently constructed one.
     */
    private static LoginManager instance;
    private AccountManager accountManager;
    private TokenEntryManager loginStatus;
    /**
     * Status code of the latest account fetch, reset to -1 before each fetch; only 410 changes
     * what happens when no account comes back.
     */
    private int lastStatus;

    public LoginManager() {
        instance = this;
        loginStatus = new TokenEntryManager();
        accountManager = new AccountManager();
        getAccountManager().registerStateListener(this);
    }

    public static LoginManager getInstance() {
        return instance;
    }

    private void openWebPage(Context context) {
        // The URL carries the current access token, so it is only meaningful once a token has been
        // obtained.
        final String url = ApiUrls.ApiEndpoints.getUserCertificationUrl(getToken());
        UrlLauncher.openUrlInApp(context, url, true);
    }

    /**
     * With an account, starts game-time sync and distribution binding, and opens the certification
     * page for a user who is not registered. Without one, falls back to authorization, first
     * showing a blocking dialog when the fetch reported 410.
     */
    private void onAccountFetched(InnerGameAccount accountInfo, Activity activity) {
        Logger.info(LoginManager.class, "afterGetAccount accountStatus:" + lastStatus + " InnerGameAccount:" + accountInfo);
        if (accountInfo != null) {
            GameTimeSynchronous.get().onGameStart();
            bindDistribution();
            if (!accountInfo.isRegisterUser()) {
                openWebPage(YXGameApiFactory.get().getApplicationContext());
            }
        } else {
            // 410: 渠道已冻结，只允许老用户登录
            if (lastStatus == 410) {
                // Posted to the main looper because Android dialogs must be shown on the UI
                // thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Not cancelable, so the button is the only way out; it restarts
                        // authorization and then logs out.
                        new AlertDialog.Builder(activity).setMessage("尊敬的用户您好！该渠道由于在游戏推广中被发现有违规行为，已暂停新账号注册登录，只支持老用户登录！可关注微信公众号【示例服务号】重新下载游戏！")
                                .setCancelable(false)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        AuthorizationRouter.startAuthorization(activity);
                                        logout();
                                    }
                                }).create().show();
                    }
                });
            } else {
                AuthorizationRouter.startAuthorization(activity);
            }

        }
    }

    /**
     * Status 0 continues to the account fetch; any other status restarts authorization.
     */
    private YXGameCallbackListener<Void> createTokenListener(final Activity activity) {
        Logger.info(LoginManager.class, "tokenListenerWrapper activity:" + activity);
        return new YXGameCallbackListener<Void>() {
            @Override
            public void callback(int statusCode, Void result) {
                if (statusCode == 0) {
                    onTokenReceived(activity);
                } else {
                    AuthorizationRouter.startAuthorization(activity);
                }
            }
        };
    }

    /**
     * Runs only when the channel extra has a non-empty distribution number, posting gameId and
     * distributionNo as JSON without waiting for the reply. Any exception while building the
     * request, such as a null channel info, is logged instead of thrown.
     */
    private void bindDistribution() {
        try {
            final ChannelExtra channelExtra = MetaInfo.getChannelInfo().getChannelExtra();
            Logger.info("bindDistribution:" + channelExtra);
            if (channelExtra != null && !TextUtils.isEmpty(channelExtra.getDistributionNo())) {
                final JSONObject requestParams = new JSONObject();
                requestParams.put("gameId", MetaInfo.getGameId());
                requestParams.put("distributionNo", channelExtra.getDistributionNo());
                final RequestBody body = HttpClientHolder.createJsonBody(requestParams.toString());
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.a(ApiUrls.ApiEndpoints.getAppStartDistributionUrl());
                requestBuilder.a(body);
                Call call = HttpClientHolder.call(requestBuilder.d());
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Closing releases the OkHttp connection; the body is not read.
                        response.close();
                    }
                });
            }
        } catch (Exception e) {
            Logger.error(LoginManager.class, "bind distribution error", e);
        }
    }


    public GameAccount getAccount(OnAccountListener onAccountListener) {
        return accountManager.getAccount(onAccountListener);
    }

    /**
     * 0 goes straight to the account fetch, 1 or 3 restart authorization, and 2 refreshes the
     * token first; any other value does nothing. For example, status 2 leads to a refresh whose
     * listener fetches the account on 0 or reauthorizes otherwise.
     */
    public void login(Activity activity) {
        int tokenStatus = loginStatus.validateSavedToken();
        Logger.info(LoginManager.class, "login status:" + tokenStatus + " activity:" + activity);
        if (tokenStatus == 0) {
            onTokenReceived(activity);
        } else if (tokenStatus == 1 || tokenStatus == 3) {
            AuthorizationRouter.startAuthorization(activity);
        } else if (tokenStatus == 2) {
            loginStatus.refreshToken(createTokenListener(activity));
        }
    }

    /**
     * The resulting token flows through the same listener as a refresh.
     */
    public void loginWithToken(Activity activity, String accessToken) {
        Logger.info(LoginManager.class, "fetchYixinToken activity:" + activity);
        loginStatus.requestTokenByCode(accessToken, createTokenListener(activity));
    }

    public void setAccountCallback(YXGameCallbackListener<Void> callbackListener) {
        accountManager.setCallbackListener(callbackListener);
    }

    public void logout() {
        accountManager.logout();
        UrsSdkManager.release();
    }

    public void onTokenReceived(final Activity activity) {
        Logger.info(LoginManager.class, "afterGetToken activity:" + activity);
        // Reset so a status left by an earlier fetch cannot trigger the 410 dialog for this one.
        lastStatus = -1;
        OnAccountListener listener = new OnAccountListener() {
            @Override
            public void onGetAccount(InnerGameAccount accountInfo) {
                // The listener removes itself, so it handles one account result and later updates
                // don't rerun this flow.
                accountManager.removeAccountListener(this);
                onAccountFetched(accountInfo, activity);
            }
        };
        accountManager.addAccountListenerAndFetch(listener, new YXGameCallbackListener<GameAccount>() {
            @Override
            public void callback(int statusCode, GameAccount result) {
                // Recorded for onAccountFetched to inspect.
                lastStatus = statusCode;
            }
        });
    }

    public void removeAccountListener(OnAccountListener onAccountListener) {
        accountManager.removeAccountListener(onAccountListener);
    }

    public boolean isLogin() {
        return accountManager.hasAccount();
    }

    public String getToken() {
        return loginStatus.getToken();
    }

    public AccountManager getAccountManager() {
        return accountManager;
    }

    @Override
    public void onLogout() {
        accountManager.clearAccount();
        loginStatus.clearTokenEntry();
    }

    @Override
    public void onAccountChange() {

    }

    public TokenEntryManager getLoginStatus() {
        return loginStatus;
    }

    public void notifyAccountChanged() {
        accountManager.onAccountReady();
    }
}
