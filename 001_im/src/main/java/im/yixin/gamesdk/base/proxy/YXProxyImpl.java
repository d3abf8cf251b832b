/*
 * Bridges the YxSdk channel SDK to the game-facing monitors. The constructor creates four monitors
 * and registers this proxy with each. init installs one YxSdk listener that turns channel events
 * into monitor notifications. For an authenticated login, the user info is saved to the game
 * server before login success is reported. Rejected logins are routed through a logout, and
 * onLogoutLogin later decides which failure to report using two pieces of shared state:
 * LogoutBlocking and the loginErrCode/loginErrMsg pair. Payment callbacks take their order ids
 * from PaymentCache rather than from the channel beans.
 */
package im.yixin.gamesdk.base.proxy;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.google.gson.Gson;

import im.yixin.gamesdk.base.YXSDKCode;
import im.yixin.gamesdk.base.entity.GameUserInfo;
import im.yixin.gamesdk.base.intef.IAuthMonitor;
import im.yixin.gamesdk.base.intef.IInitMonitor;
import im.yixin.gamesdk.base.intef.ILifecycleMonitor;
import im.yixin.gamesdk.base.intef.IPayMonitor;
import im.yixin.gamesdk.base.intef.JFApiProxy;
import im.yixin.gamesdk.base.intef.YXSDKApi;
import im.yixin.gamesdk.base.jfeng.JFAuthMonitor;
import im.yixin.gamesdk.base.jfeng.JFInitMonitor;
import im.yixin.gamesdk.base.jfeng.JFLifecycleMonitor;
import im.yixin.gamesdk.base.jfeng.JFPayMonitor;
import im.yixin.gamesdk.base.util.TypeMapperFactory;
import im.yixin.gamesdk.entity.SaveUserInfoProto;
import im.yixin.gamesdk.http.GameHttpClient;
import im.yixin.gamesdk.http.HttpRespConverter;
import im.yixin.gamesdk.http.HttpUtil;
import im.yixin.gamesdk.impl.PaymentCache;
import im.yixin.gamesdk.impl.YXSDKApiImpl;
import im.yixin.gamesdk.util.YXLogUtil;
import im.yixin.gamesdk.widget.DialogHelper;
import im.yixin.sdk.YxSdk;
import im.yixin.sdk.interf.YxSdkEventListener;
import im.yixin.sdk.services.bean.CreatOrderInfo;
import im.yixin.sdk.services.bean.YxLoginErrorMsg;
import im.yixin.sdk.services.bean.YxLogincallBack;
import im.yixin.sdk.services.bean.YxPayFaildInfo;
import im.yixin.sdk.services.bean.YxPaySuccessInfo;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Proxy for YXChannelSDK
 */
public class YXProxyImpl implements JFApiProxy, YXSDKApi, YXSDKApiImpl {
    /**
     * Tag for this class's debug logs; the unverified-login error log embeds the same text in its
     * message instead.
     */
    public static final String TAG = "YXGameSDK-Yixinyouxi";

    /**
     * Used only to turn channel callback beans into log text.
     */
    private Gson mGson = new Gson();

    private JFInitMonitor mInitMonitor;

    private JFAuthMonitor mAuthMonitor;

    private JFLifecycleMonitor mLifecycleMonitor;

    private JFPayMonitor mPayMonitor;

    /**
     * 判断初始化是否完成
     */
    private volatile boolean isReady = false;

    /**
     * Message paired with loginErrCode; both are set when the user-info save fails with anything
     * other than the login-close code.
     */
    private String loginErrMsg;
    /**
     * Marks logouts this class starts itself and records why, so onLogoutLogin can tell them apart
     * from a logout the user asked for.
     */
    private LogoutBlocking logoutBlocking = new LogoutBlocking();
    /**
     * "-100" is the sentinel for no pending save error; onLogoutLogin compares against it and
     * restores it after reporting.
     */
    private String loginErrCode = "-100";

    public YXProxyImpl() {
        mInitMonitor = new JFInitMonitor();
        mAuthMonitor = new JFAuthMonitor();
        mLifecycleMonitor = new JFLifecycleMonitor();
        mPayMonitor = new JFPayMonitor();

        // Each monitor receives this proxy, which gives it a route back to the channel API exposed
        // by getChannelApi.
        mInitMonitor.registerApiProxy(this);
        mAuthMonitor.registerApiProxy(this);
        mLifecycleMonitor.registerApiProxy(this);
        mPayMonitor.registerApiProxy(this);
    }

    @Override
    public ILifecycleMonitor getLifecycleMonitor() {
        return mLifecycleMonitor;
    }

    @Override
    public IPayMonitor getPayMonitor() {
        return mPayMonitor;
    }

    @Override
    public IAuthMonitor getAuthMonitor() {
        return mAuthMonitor;
    }

    @Override
    public IInitMonitor getInitMonitor() {
        return mInitMonitor;
    }

    @Override
    public void init(final Activity activity) {
        YxSdk.getInstance().init(activity, new YxSdkEventListener() {

            @Override
            public void onGameSwitchAccount() {
                YXLogUtil.d(TAG, "onSwitchAccount");
            }

            @Override
            public void onLoginSuccess(YxLogincallBack loginBean) {
                YXLogUtil.d(TAG, "loginSuccess with: " + mGson.toJson(loginBean));
                // A null mapping result is treated as an ordinary login failure.
                GameUserInfo userInfo = TypeMapperFactory.get().mapper(loginBean);
                if (userInfo != null) {
                    // Unverified users are never saved. If the lock is obtained, the logout is
                    // left to report LoginFailureVerify from onLogoutLogin. If another
                    // self-started logout already holds the lock, the failure is reported here
                    // without a second logout.
                    if (!loginBean.isAuthenticated) {
                        Activity loginActivity = mAuthMonitor.getLoginActivity();
                        YXLogUtil.e("YXGameSDK-Yixinyouxi verify 未实名认证");
                        if (logoutBlocking.setSourceType(LogoutBlocking.SOURCE_TYPE_VERIFY_FAILURE).requireLock()) {
                            mAuthMonitor.logout(loginActivity);
                        } else {
                            mAuthMonitor.notifyLoginFailure(YXSDKCode.ResultCode.LoginFailureVerify.code, YXSDKCode.ResultCode.LoginFailureVerify.message);
                        }
                    } else {
                        // Login success is only reported after the server save, which also uses
                        // the activity passed to init for the float view.
                        startSaveGameUserInfo(userInfo, activity);
                    }
                } else {
                    mAuthMonitor.notifyLoginFailure(YXSDKCode.ResultCode.LoginFailure.code, YXSDKCode.ResultCode.LoginFailure.message);
                }
            }

            @Override
            public void onLoginFailed(YxLoginErrorMsg msg) {
                YXLogUtil.d(TAG, "loginFailure with: " + mGson.toJson(msg));
                mAuthMonitor.notifyLoginFailure(YXSDKCode.ResultCode.LoginFailure.code, YXSDKCode.ResultCode.LoginFailure.message);
            }

            @Override
            public void onInitSuccess(String s) {
                YXLogUtil.d(TAG, "initSuccess with: " + s);
                // Set before notifying, so a listener that reacts to init success already sees
                // isReady() return true.
                isReady = true;
                mInitMonitor.notifyInitSuccess();
            }

            @Override
            public void onInitFaild(String errMsg) {
                YXLogUtil.d(TAG, "initFailure with: " + errMsg);
                // The channel's own message is preferred whenever it is non-empty.
                mInitMonitor.notifyInitFailure(YXSDKCode.ResultCode.InitFailure.code,
                        TextUtils.isEmpty(errMsg) ? YXSDKCode.ResultCode.InitFailure.message : errMsg);
            }

            @Override
            public void onPaySuccessCallback(YxPaySuccessInfo payInfoBean) {
                YXLogUtil.d(TAG, "paySuccess with: " + mGson.toJson(payInfoBean));
                // Both order ids come from PaymentCache, not from payInfoBean; a null bean is
                // reported as a channel failure against the cached game order id.
                String yxOrderId = PaymentCache.get().getYxOrderId();
                /* 缓存中获取 */
                String gameOrderId = PaymentCache.get().getCpOrderId();

                if (payInfoBean == null) {
                    mPayMonitor.notifyPayFailure(gameOrderId, YXSDKCode.ResultCode.PayChannelFailure.code,
                            YXSDKCode.ResultCode.PayChannelFailure.message);
                } else {
                    mPayMonitor.notifyPaySuccess(yxOrderId, gameOrderId);
                }
            }

            @Override
            public void onPayFaildCallback(YxPayFaildInfo erroinfo) {
                String msg = erroinfo.getMsg();
                YXLogUtil.d(TAG, "payFailure with (code: " + erroinfo.getCode() + ", msg: " + msg + ")");
                // Read before the reset below; reading it afterwards would not return the order
                // just attempted.
                String gameOrderId = PaymentCache.get().getCpOrderId();
                mPayMonitor.notifyPayFailure(gameOrderId, YXSDKCode.ResultCode.PayChannelFailure.code,
                        TextUtils.isEmpty(msg) ? YXSDKCode.ResultCode.PayChannelFailure.message : msg);
                // Clears the cached order once the failure has been delivered.
                PaymentCache.get().reset();
            }


            @Override
            public void onExit(String ret) {
                YXLogUtil.d(TAG, "exitSuccess with (ret: " + ret + ")");
                mInitMonitor.notifySDKExitSuccess();
            }

            @Override
            public void onCancleExit(String errMsg) {
                YXLogUtil.d(TAG, "exitCancel with: " + errMsg);
                mInitMonitor.notifySDKExitFailure(YXSDKCode.ResultCode.ExitAppFailure.code,
                        YXSDKCode.ResultCode.ExitAppFailure.message);
            }

            @Override
            public void onCreatedOrder(CreatOrderInfo creatOrderInfo) {
                // Order creation is only logged; no monitor is notified.
                YXLogUtil.d(TAG, "createOrder with:" + mGson.toJson(creatOrderInfo));
            }


            @Override
            public void onSwitchAccountSuccess(YxLogincallBack loginBean) {
                YXLogUtil.d(TAG, "switchSuccess with: " + mGson.toJson(loginBean));
                // Account switching skips both the verification check and the server save; the
                // mapped user is reported directly.
                GameUserInfo userInfo = TypeMapperFactory.get().mapper(loginBean);
                if (userInfo != null) {
                    mAuthMonitor.notifySwitchAccountSuccess(userInfo);
                } else {
                    mAuthMonitor.notifySwitchAccountFailure(YXSDKCode.ResultCode.SwitchFailure.code,
                            YXSDKCode.ResultCode.SwitchFailure.message);
                }
            }

            @Override
            public void onLogoutLogin() {
                // releaseLock succeeds only while a logout started by this class holds the lock,
                // and sourceType then selects the failure to report. For example, an unverified
                // login sets type 2 and locks; when the channel confirms the logout, release
                // returns true and LoginFailureVerify is reported, followed by a login cache
                // reset.
                if (logoutBlocking.releaseLock()) {
                    YXLogUtil.d(TAG, "logoutSuccess source: verified");
                    int sourceType = logoutBlocking.getSourceType();
                    if (sourceType == LogoutBlocking.SOURCE_TYPE_VERIFY_CANCEL) {
                        /* 实名认证取消操作导致的注销 */
                        mAuthMonitor.notifyLoginFailure(YXSDKCode.ResultCode.LoginFailureCancelVerify.code,
                                YXSDKCode.ResultCode.LoginFailureCancelVerify.message);
                        mAuthMonitor.resetLoginCache();
                        return;
                    }

                    if (sourceType == LogoutBlocking.SOURCE_TYPE_VERIFY_FAILURE) {
                        /* 实名认证失败 */
                        mAuthMonitor.notifyLoginFailure(YXSDKCode.ResultCode.LoginFailureVerify.code,
                                YXSDKCode.ResultCode.LoginFailureVerify.message);
                        mAuthMonitor.resetLoginCache();
                        return;
                    }

                    // Login close is the only branch that does not reset the login cache; after
                    // reporting, it starts a new login on the cached login activity.
                    if (sourceType == LogoutBlocking.SOURCE_TYPE_LOGIN_CLOSE) {
                        /* 渠道登录关闭，再次login即可 */
                        mAuthMonitor.notifyLoginFailure(YXSDKCode.ResultCode.LoginFailureClose.code,
                                YXSDKCode.ResultCode.LoginFailureClose.message);
                        Activity loginActivity = mAuthMonitor.getLoginActivity();
                        mAuthMonitor.login(loginActivity);
                        return;
                    }

                    if (sourceType == LogoutBlocking.SOURCE_TYPE_SAVE_INFO_FAILURE) {
                        /* 保存信息失败 */
                        mAuthMonitor.notifyLoginFailure(YXSDKCode.ResultCode.AccountSyncFailure.code,
                                YXSDKCode.ResultCode.AccountSyncFailure.message);
                        mAuthMonitor.resetLoginCache();
                        return;
                    }
                    // With an unrecognized source type the lock is released and nothing is
                    // reported.
                    return;
                }

                // No lock held: a stored save error takes the place of a logout notice. For
                // example, a save answering code "X" stores "X" and logs out, so this branch
                // reports "X" once and restores "-100".
                if (!TextUtils.equals(loginErrCode, "-100")) {
                    mAuthMonitor.notifyLoginFailure(loginErrCode, loginErrMsg);
                    /* reset login error code */
                    loginErrCode = "-100";
                    return;
                }

                // Only a logout that neither class state accounts for reaches here; the float view
                // shown after login is removed.
                YXLogUtil.d(TAG, "logoutSuccess");
                mAuthMonitor.notifyLogoutSuccess();
                YxSdk.getInstance().removeFloatView();
            }
        }, false);
    }

    @Override
    public boolean isReady() {
        // The volatile field makes the write from the init callback visible to callers on other
        // threads.
        return isReady;
    }

    @Override
    public YxSdk getChannelApi() {
        return YxSdk.getInstance();
    }

    private void startSaveGameUserInfo(final GameUserInfo userInfo, final Activity activity) {
        // The login activity is captured when the save starts, and the dialog and logouts below
        // use this same instance.
        final Activity cache = mAuthMonitor.getLoginActivity();
        GameHttpClient.get().saveGameUserInfo(userInfo, new HttpUtil.HttpCallback<SaveUserInfoProto.Response>() {

            @Override
            public void onResponse(HttpUtil.GameHttpResponse<SaveUserInfoProto.Response> response) {
                // On success the server-issued uid replaces the user's UID before success is
                // reported, and the float view is shown on the init activity.
                if (response.success()) {

                    userInfo.replaceUID(response.data.uid);

                    mAuthMonitor.notifyLoginSuccess(userInfo);
                    YxSdk.getInstance().showFloatView(activity);
                } else {
                    // The response code string is compared with the decimal string of the
                    // login-close mapper code.
                    if (TextUtils.equals(response.code, String.valueOf(HttpRespConverter.GameCommonError.CHANNEL_LOGIN_CLOSE.mapperCode))) {
                        DialogHelper.alertLoginClose(cache, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The logout only happens if the lock is free; otherwise the click
                                // just dismisses the dialog. Because setSourceType runs first, the
                                // stored type is overwritten even when the lock is not obtained.
                                if (logoutBlocking.setSourceType(LogoutBlocking.SOURCE_TYPE_LOGIN_CLOSE).requireLock()) {
                                    mAuthMonitor.logout(cache);
                                }
                            }
                        });
                    } else {
                        // Other save errors are stored for onLogoutLogin, and the logout runs
                        // without the lock so that the stored error gets reported.
                        loginErrCode = response.code;
                        loginErrMsg = response.message;
                        /* 账号同步失败 */
                        mAuthMonitor.logout(cache);
                    }
                }
            }
        });
    }

    /**
     * One-slot flag plus a reason code. requireLock succeeds only from the unlocked state and
     * releaseLock only from the locked state, so at most one self-started logout is pending at a
     * time.
     */
    public static class LogoutBlocking {

        /* 实名认证取消操作导致的注销 */
        public static final int SOURCE_TYPE_VERIFY_CANCEL = 1;

        /* 实名认证失败 */
        public static final int SOURCE_TYPE_VERIFY_FAILURE = 2;

        /* 渠道登录关闭，再次login即可 */
        public static final int SOURCE_TYPE_LOGIN_CLOSE = 3;

        /* 保存信息失败 */
        public static final int SOURCE_TYPE_SAVE_INFO_FAILURE = 4;

        /**
         * compareAndSet keeps acquire and release atomic when callbacks arrive on different
         * threads.
         */
        private AtomicBoolean mLock = new AtomicBoolean(false);

        /**
         * Not cleared on release; it keeps the last value set until the next setSourceType call.
         */
        private int sourceType;

        public boolean requireLock() {
            return mLock.compareAndSet(false, true);
        }

        public boolean releaseLock() {
            return mLock.compareAndSet(true, false);
        }

        public boolean isLocked() {
            return mLock.get();
        }

        /**
         * Returns this so callers can chain requireLock directly after setting the reason.
         */
        public LogoutBlocking setSourceType(int sourceType) {
            this.sourceType = sourceType;
            return this;
        }

        public int getSourceType() {
            return sourceType;
        }
    }
}
