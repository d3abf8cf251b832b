/*
 * Connects the release SDK's platform hooks to the Yixin game and pay SDKs. init must run first:
 * it creates gameApi on the UI thread and registers one listener that receives the init result
 * and, later, login and logout events, told apart by code. login only asks the SDK to log in; the
 * result comes back through that listener, which fetches the account, has the server check the
 * token with Wangyi_CheckToken, then calls Wangyi_Wallow and hands the returned token on. pay asks
 * Wangyi_GetOrder for a trade and passes it to YXPayApi. The listeners saved by login and logOut
 * are read by the init listener.
 */
package com.dralato.release.platform;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.util.Log;

import com.dralato.release.ICallback;
import com.dralato.release.YYReleaseSDK;
import com.dralato.release.inter.OnKeyPress;
import com.dralato.release.model.GameInfo;
import com.dralato.release.model.GamePayInfo;
import com.dralato.release.model.UserInfoModel;
import com.dralato.release.net.IHttpResponse;
import com.dralato.release.net.JsonResponse;
import com.dralato.release.net.NetTask;
import com.dralato.release.service.CreateRoleService;
import com.dralato.release.service.ExitService;
import com.dralato.release.service.InitService;
import com.dralato.release.service.LevelUpdateService;
import com.dralato.release.service.LogOutService;
import com.dralato.release.service.LoginService;
import com.dralato.release.service.OrderGenerateService;
import com.dralato.release.service.SetGameInfoService;
import com.dralato.release.util.SDKUtils;

import im.yixin.gamesdk.api.YXGameApi;
import im.yixin.gamesdk.api.YXGameApiFactory;
import im.yixin.gamesdk.api.YXGameCallbackListener;
import im.yixin.gamesdk.meta.GameAccount;
import im.yixin.paysdk.api.YXPayApi;
import im.yixin.paysdk.api.YXPayDelegate;
import im.yixin.paysdk.api.YXTrade;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class Wangyi_Platform extends BasePlatform {

    private static final String TAG = Wangyi_Platform.class.getSimpleName();

    /**
     * Assigned only inside the runnable posted by init, so it stays null until that runnable has
     * run on the UI thread.
     */
    private YXGameApi gameApi;
    /**
     * Set true only when the init callback gets code 0; after that, a later init call reports
     * success at once and skips the SDK.
     */
    private boolean isInit;

    public YXGameApi yxGameApi() {
        return gameApi;
    }

    public Handler mHandler = new Handler();
    /**
     * Saved by login and read by the listener registered in init, which reports every login
     * failure or rejection to it.
     */
    private LoginService.GameLoginListener mGameLoginListener;
    /**
     * Saved by logOut; while it is null, logout events from the SDK go to the ICallback passed to
     * init.
     */
    private LogOutService.GameLogoutListener mLogoutListener;
    /**
     * Static, so it keeps the value read by the most recent init; it is sent as gameId to
     * Wangyi_Wallow.
     */
    public static String sGameKey;//游戏ID
    /**
     * Sent as gameSecret in the Wangyi_Wallow request.
     */
    private String mGameSecret;
    /**
     * Rewritten on each pay call and sent as thirdpart_ordertime.
     */
    private String orderTime;//订单时间
    /**
     * Both taken from the GameAccount the SDK returns after login.
     */
    private String mAcountId;
    private String mNickName;

    @Override
    public void onAppCreate(Application context) {
        super.onAppCreate(context);
        Log.e(TAG, "application oncreate: ");
    }

    @Override
    public void init(final Activity mActivity, final InitService.GameInitListener gameInitListener, ICallback mCallback) {
        super.init(mActivity, gameInitListener, mCallback);

        this.mActivity = mActivity;
        // Both values are read on every init call, even a repeated one that returns early below.
        sGameKey = getValue(mActivity, "YX_GAME_ID");
        mGameSecret = getValue(mActivity, "YX_GAME_SECRET");
        Log.e(TAG, "init: ");
        if (isInit) {
            gameInitListener.initSuccess(false, null);
            return;
        }
        // The SDK is set up on the UI thread; login, logOut, exit and pay use gameApi and so
        // depend on this having run.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // This one listener stays in place after setup: besides the init result it also
                // receives the login and logout events the SDK raises later, each branch below
                // picking them out by code.
                gameApi = YXGameApiFactory.init(Wangyi_Platform.this.mActivity, new YXGameCallbackListener<Void>() {
                    @Override
                    public void callback(int code, Void data) {
                        if (code == 0) {
                            isInit = true;
                            gameInitListener.initSuccess(false, null);
                        } else if (code == -2) {
                            gameInitListener.initFail(String.valueOf(code));
                        } else if (code == 1000) {
                            // Final so the nested callbacks can fill it in; it carries the account
                            // id and nickname to TokenListener.
                            final UserInfoModel userInfoModel = new UserInfoModel();
                            //获取 games token
                            try {
                                yxGameApi().getAccountInfo(new YXGameCallbackListener<GameAccount>() {
                                    @Override
                                    public void callback(int code, GameAccount data) {
                                        // Both a code of 0 and a non-null account are needed;
                                        // anything else reports LoginFail with an empty message.
                                        if (code == 0 && data != null) {
                                            mAcountId = data.getAccountId();
                                            mNickName = data.getNick();
                                            userInfoModel.id = mAcountId;
                                            userInfoModel.userName = mNickName;
                                            userInfoModel.udtoken = "";
                                            // TokenListener gets the user model and the login
                                            // listener now, but receives the app token only after
                                            // both server checks succeed.
                                            TokenListener listener = new TokenListener(userInfoModel, mGameLoginListener);
                                            HashMap<String, String> param = new HashMap<>();
                                            // The SDK's current token is what the server checks at
                                            // the session endpoint.
                                            param.put("access_token", yxGameApi().getToken());
                                            Wangyi_CheckToken.check(Wangyi_Platform.this, param, new JsonResponse() {
                                                @Override
                                                public void requestSuccess(JSONObject response) {
                                                    // Any non-zero code stops the chain here: the
                                                    // server's msg goes to LoginFail and Wangyi_Wallow
                                                    // is never called.
                                                    if (response.optInt("code") != 0) {
                                                        mGameLoginListener.LoginFail(response.optString("msg"));
                                                        return;
                                                    }
                                                    Log.e(TAG, "login: check requestSuccess ");
                                                    // The Wallow request carries the app id, platform id
                                                    // 57, the account id and the game id and secret read
                                                    // in init.
                                                    Map<String, String> map = Wangyi_Wallow.createParams(SDKUtils.getAppId(Wangyi_Platform.this.mActivity),
                                                            getPlatformId(), userInfoModel.id, sGameKey, mGameSecret);
                                                    IHttpResponse getTokenApi = new JsonResponse() {
                                                        @Override
                                                        public void requestError(String string) {
                                                            //登录失败提示
                                                            mGameLoginListener.LoginFail("GetTokenApi fail");
                                                            Log.e(TAG, "GetTokenApi requestError() called with: string = [" + string + "]");
                                                        }

                                                        @Override
                                                        public void requestSuccess(JSONObject response) {
                                                            Log.e(TAG, "GetTokenApi requestSuccess() called with: code = [" + response.optInt("code") + "]");
                                                            int type = response.optInt("code");
                                                            // Only code 0 marks the user as logged in and passes
                                                            // the token on; any other code reports the same
                                                            // "GetTokenApi fail" message as a request error.
                                                            if (type == 0) {//登陆成功 ,获取返回值,赋值
                                                                String appToken = response.optString("token");
                                                                islogin = true;
                                                                listener.onGetTokenListener(appToken);
                                                            } else {
                                                                mGameLoginListener.LoginFail("GetTokenApi fail");
                                                            }
                                                        }
                                                    };
                                                    // Runs only after the token check above has
                                                    // succeeded, so the two server calls always happen
                                                    // in that order.
                                                    new NetTask().execute(new Wangyi_Wallow(map, getTokenApi));
                                                }

                                                @Override
                                                public void requestError(String string) {
                                                    mGameLoginListener.LoginFail(string);
                                                    Log.e(TAG, "login: check requestError " + string);
                                                }
                                            });
                                        } else {
                                            mGameLoginListener.LoginFail("");
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (code == 1002) {
                            // Codes 1002 and 1001 take the same path: the listener from logOut if
                            // one was saved, otherwise the init callback.
                            if (mLogoutListener == null)
                                mCallback.logoutSuccess();
                            else
                                mLogoutListener.logoutSuccess();
                        } else if (code == 1001) {
                            if (mLogoutListener == null)
                                mCallback.logoutSuccess();
                            else
                                mLogoutListener.logoutSuccess();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void login(Activity mActivity, LoginService.GameLoginListener gameLoginListener) {
        Log.e(TAG, "login: ");
        this.mActivity = mActivity;
        mGameLoginListener = gameLoginListener;
        // Needs gameApi from init; the outcome is not returned here but arrives at the init
        // listener with code 1000.
        gameApi.login(mActivity);
    }

    @Override
    public void showFloat(Activity mActivity) {
        // Only logs; no floating view is shown.
        Log.e(TAG, "showFloat: ");
    }

    @Override
    public void logOut(final Activity mActivity, LogOutService.GameLogoutListener logoutListener, GameInfo gameInfo) {
        Log.e(TAG, "logOut: ");
        // Saved before calling the SDK so the logout event, which arrives at the init listener,
        // goes to this listener.
        mLogoutListener = logoutListener;
        yxGameApi().logout();
    }

    @Override
    public void exit(final Activity activity, final ExitService.GameExitListener listener, GameInfo gameInfo) {
        Log.e(TAG, "exit: ");
        YXGameApi yxGameApi = yxGameApi();
        // The exit is reported only when the SDK answers true. The int code is not checked,
        // and the Boolean is unboxed.
        yxGameApi.exit(activity, new YXGameCallbackListener<Boolean>() {
            @Override
            public void callback(int i, Boolean aBoolean) {
                if (aBoolean) {
                    listener.exitSuccess();
                }
            }
        });
    }

    @Override
    public void onBackKey(Activity mActivity, OnKeyPress onKeyPress) {
        Log.e(TAG, "onBackKey: ");
        // Back key handling goes straight to the release SDK's exit with null listeners.
        YYReleaseSDK.getInstance().onSdkExit(mActivity, null, null);
    }

    /**
     * 请求充值订单合法性
     */
    @Override
    public void pay(Activity mActivity, GamePayInfo gamePayInfo, String cpOrderId, GameInfo gameInfo, String extKey, final OrderGenerateService.OrderGenerateListener listener) {
        // The money string is divided by 100 and later split per unit: "1200" with a count of 3
        // gives 12.0 and a price of "4.0".
        double money = Double.parseDouble(gamePayInfo.getMoney()) / 100;
        double count = gamePayInfo.getProductCount();
        Log.e(TAG, "pay: ");
        this.mActivity = mActivity;
        // An array so the anonymous callback below can store the response fields in it.
        final String[] params = new String[3];
        // The order time has second precision and an English locale so its digits and format do
        // not depend on the device locale.
        orderTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("v", String.valueOf(16));
        paramMap.put("thirdpart_orderid", cpOrderId);
        paramMap.put("thirdpart_ordertime", orderTime);
        paramMap.put("tradeName", gamePayInfo.getProductName());
        paramMap.put("price", String.valueOf((money / count)));
        // The SDK token ties the order to the logged-in account; gameApi must already exist.
        paramMap.put("access_token", yxGameApi().getToken());
        paramMap.put("goodscount", String.valueOf(gamePayInfo.getProductCount()));
        Wangyi_GetOrder.check(this, paramMap, new JsonResponse() {
            @Override
            public void requestSuccess(JSONObject response) {
                // On a non-zero code a log line is written and the order listener gets the
                // server's msg as a failure.
                if (response.optInt("code") != 0) {
                    Log.e(TAG, "request: " + (response.optString("msg")));
                    listener.onFail(response.optString("msg"));
                    return;
                }
                // The trade id and gateway URL from the server response are passed into the
                // YXTrade below.
                params[0] = response.optString("trade_serialid");
                params[1] = response.optString("pay_url");
                params[2] = response.optString("msg");
                Log.e(TAG, "requestSuccess: trade_serialid" + params[0] + params[1]);
                YXTrade trade = new YXTrade();
                //传入web返回支付码
                trade.setId(params[0]);
                //传入web返回支付网关
                trade.setGateUrl(params[1]);
                trade.setResult(0);

                YXPayDelegate callback = new YXPayDelegate() {
                    @Override
                    public void onTradeComplete(int i) {
                        // A result of 0 reports success with an empty string, 1 reports the user's
                        // cancel message and any other value reports a payment error.
                        switch (i) {
                            case 0:
                                //支付成功
                                listener.onSuccess("");
                                break;
                            case 1:
                                //取消支付
                                listener.onFail("用户取消支付");
                                break;
                            default:
                                //支付异常
                                listener.onFail("支付异常");
                                break;
                        }
                    }
                };
                // Uses the activity saved at the start of pay, not one passed to the callback.
                YXPayApi api = new YXPayApi(Wangyi_Platform.this.mActivity, callback);
                api.pay(trade);
            }

            @Override
            public void requestError(String exception) {
                // Request errors are logged and reported to the order listener as a failure.
                Log.e(TAG, "requestError: " + exception);
                listener.onFail(exception);
            }
        });
    }

    @Override
    public void createRole(Activity mActivity, GameInfo gameInfo, CreateRoleService.CreateRoleListener roleListener) {
        Log.e(TAG, "createRole: ");
        // Success is reported at once with no SDK call; the activity is stored after the listener
        // returns.
        roleListener.onSuccess();
        this.mActivity = mActivity;
    }


    @Override
    public void setGameInfo(Activity mActivity, GameInfo gameInfo, SetGameInfoService.SetGameInfoListener roleInorListener) {
        Log.e(TAG, "setGameInfo: ");
        // Like createRole, this only reports success and stores the activity.
        roleInorListener.onSuccess();
        this.mActivity = mActivity;
    }

    @Override
    public void levelUpdate(Activity mActivity, GameInfo gameInfo, LevelUpdateService.LevelUpdateListener updateListener) {
        Log.e(TAG, "levelUpdate: ");
        // Level changes are not sent anywhere; success is reported at once.
        updateListener.LevelUpdateSuccess();
        this.mActivity = mActivity;
    }

    @Override
    public void onCreate(Activity mActivity) {
        super.onCreate(mActivity);
        Log.e(TAG, "onCreate: ");
    }

    @Override
    public void onStart(Activity mActivity) {
        super.onStart(mActivity);
        Log.e(TAG, "onStart: ");
    }

    @Override
    public void onResume(Activity mActivity) {
        super.onResume(mActivity);
        Log.e(TAG, "onResume: ");
    }

    @Override
    public void onPause(Activity mActivity) {
        super.onPause(mActivity);
        Log.e(TAG, "onPause: ");
    }

    @Override
    public void onStop(Activity mActivity) {
        super.onStop(mActivity);
        Log.e(TAG, "onStop: ");
    }

    @Override
    public void onDestory(Activity activity) {
        super.onDestory(activity);
        Log.e(TAG, "onDestory: ");
    }

    @Override
    public String getPlatformId() {
        // Sent as platformId in every Wangyi request built here.
        return "57";
    }

    /**
     * Set true only by the successful Wallow response in the login chain; nothing in this class
     * sets it back to false.
     */
    boolean islogin;
}
