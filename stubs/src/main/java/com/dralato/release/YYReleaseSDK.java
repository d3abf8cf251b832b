package com.dralato.release;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.dralato.release.api.Url;
import com.dralato.release.inter.OnKeyPress;
import com.dralato.release.model.GameInfo;
import com.dralato.release.model.GamePayInfo;
import com.dralato.release.model.UserInfoModel;
import com.dralato.release.net.JsonResponse;
import com.dralato.release.net.NetTask;
import com.dralato.release.net.RoleReport;
import com.dralato.release.platform.BasePlatform;
import com.dralato.release.service.InitService;
import com.dralato.release.service.LoginService;
import com.dralato.release.service.OrderGenerateService;
import com.dralato.release.util.SDKUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the release SDK's entry: it holds the platform named by meta-data YY_PLATFORM (a class of
 * com.dralato.release.platform, or a full class name), hands the game's calls to it and turns each platform
 * listener into the game's {@link ICallback} (onError types 1 init, 2 login, 3 pay, 4 create role, 5 role info). Once
 * the platform took a role, it is reported to the release platform's server for the logged-in user; the game hears
 * success when the server kept it.
 */
public class YYReleaseSDK {
    private static final String TAG = "YYReleaseSDK";
    private static final YYReleaseSDK INSTANCE = new YYReleaseSDK();

    private BasePlatform platform;
    /** The game's callback from sdkInit, for the calls that come without one (the platform's back key). */
    private ICallback callback;
    private String loginTime = "";
    /** The user of the last login, whose roles are reported. */
    private UserInfoModel user;

    public static YYReleaseSDK getInstance() {
        return INSTANCE;
    }

    void loadPlatform(Application application) {
        String baseUrl = SDKUtils.getMetaData(application, "YY_BASE_URL");
        if (!TextUtils.isEmpty(baseUrl)) {
            Url.BASE_URL = baseUrl;
        }
        String name = SDKUtils.getMetaData(application, "YY_PLATFORM");
        try {
            platform = (BasePlatform) Class.forName(name.contains(".") ? name
                    : BasePlatform.class.getPackage().getName() + "." + name).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no release platform " + name, e);
        }
        platform.onAppCreate(application);
    }

    public BasePlatform getPlatform() {
        return platform;
    }

    public void onCreate(Activity activity) {
        platform.onCreate(activity);
    }

    public void sdkInit(Activity activity, final ICallback callback) {
        this.callback = callback;
        platform.init(activity, new InitService.GameInitListener() {
            @Override
            public void initSuccess(boolean restart, Object data) {
                callback.initSuccess();
            }

            @Override
            public void initFail(String message) {
                callback.onError(1, message);
            }
        }, callback);
    }

    public void sdkLogin(Activity activity, final ICallback callback) {
        platform.login(activity, new LoginService.GameLoginListener() {
            @Override
            public void LoginSuccess(UserInfoModel userInfoModel) {
                loginTime = String.valueOf(System.currentTimeMillis() / 1000);
                user = userInfoModel;
                callback.loginSuccess(userInfoModel);
            }

            @Override
            public void LoginFail(String message) {
                callback.onError(2, message);
            }
        });
    }

    /** The platform's logout answers on the game's logoutSuccess. */
    public void sdkLogout(Activity activity, final ICallback callback) {
        platform.logOut(activity, callback::logoutSuccess, null);
    }

    public void createRole(Activity activity, GameInfo gameInfo, final ICallback callback) {
        platform.createRole(activity, gameInfo, () -> reportRole(activity, "createRole", gameInfo,
                callback::createRoleSuccess, message -> callback.onError(4, message)));
    }

    /** enterGame: the role has entered the game (the login time is reported back). */
    public void setGameInfo(Activity activity, GameInfo gameInfo, boolean enterGame, final ICallback callback) {
        platform.setGameInfo(activity, gameInfo, () -> reportRole(activity, enterGame ? "enterGame" : "updateRole",
                gameInfo, () -> callback.setGameInfoSuccess(loginTime), message -> callback.onError(5, message)));
    }

    public void levelUpdate(Activity activity, GameInfo gameInfo) {
        platform.levelUpdate(activity, gameInfo, () -> reportRole(activity, "levelUp", gameInfo,
                () -> Log.d(TAG, "levelUpdate success"), message -> Log.d(TAG, "levelUpdate failed " + message)));
    }

    private interface Failure {
        void fail(String message);
    }

    private void reportRole(Activity activity, String type, GameInfo gameInfo, final Runnable success,
                            final Failure failure) {
        Map<String, String> params = gameInfo.toParams();
        params.put("type", type);
        params.put("ygAppId", SDKUtils.getAppId(activity));
        params.put("platformId", platform.getPlatformId());
        params.put("uid", user == null ? "" : user.id);
        params.put("sessionId", user == null ? "" : user.sessionId);
        new NetTask().execute(new RoleReport(params, new JsonResponse() {
            @Override
            public void requestSuccess(JSONObject response) {
                if (response.optInt("code") == 0) {
                    success.run();
                } else {
                    failure.fail(response.optString("msg"));
                }
            }

            @Override
            public void requestError(String error) {
                failure.fail(error);
            }
        }));
    }

    /** The game's order id is the order's id on the platform. */
    public void doPay(Activity activity, GameInfo gameInfo, GamePayInfo gamePayInfo, final ICallback callback) {
        final String cpOrderId = gamePayInfo.getCpOrderId();
        platform.pay(activity, gamePayInfo, cpOrderId, gameInfo, gamePayInfo.getExtInfo(),
                new OrderGenerateService.OrderGenerateListener() {
                    @Override
                    public void onSuccess(String message) {
                        callback.paySuccess(cpOrderId);
                    }

                    @Override
                    public void onFail(String message) {
                        callback.onError(3, message);
                    }
                });
    }

    public void onSdkExit(Activity activity, GameInfo gameInfo, ICallback callback) {
        final ICallback target = callback != null ? callback : this.callback;
        platform.exit(activity, target::exitSuccess, gameInfo);
    }

    /** The back key of the game's activity: the platform decides (its exit flow, or nothing). */
    public void onBackKey(Activity activity) {
        platform.onBackKey(activity, new OnKeyPress() {
        });
    }

    public void onSdkStart(Activity activity) {
        platform.onStart(activity);
    }

    public void onSdkResume(Activity activity) {
        platform.onResume(activity);
    }

    public void onSdkPause(Activity activity) {
        platform.onPause(activity);
    }

    public void onSdkStop(Activity activity) {
        platform.onStop(activity);
    }

    public void onSdkDestory(Activity activity) {
        platform.onDestory(activity);
    }

    /** Platforms take no restart, new-intent or activity-result hook; these are only logged. */
    public void onRestart(Activity activity) {
        Log.d(TAG, "onRestart " + activity);
    }

    public void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent " + intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }
}
