/*
 * Wraps a delegate SDK's authentication monitor. Login, logout, switchAccount, verify and
 * saveGameInfo are passed to the bound delegate once it reports ready; otherwise the game's
 * callback gets InitFailure at once, and saveGameInfo just returns. bindProxy installs wrapper
 * callbacks on the delegate. These update the cached user, the persisted UID and the stored user
 * info, and broadcast account notifications, before relaying results to the callbacks the game
 * registered through the setters. The cached user lets a repeated login succeed without reaching
 * the delegate. bindProxy has to run before any forwarded call can succeed.
 */
package im.yixin.gamesdk.impl.monitor;

import android.app.Activity;
import android.content.DialogInterface;

import com.google.gson.Gson;

import im.yixin.gamesdk.base.YXSDKCode;
import im.yixin.gamesdk.base.entity.GameRoleInfo;
import im.yixin.gamesdk.base.entity.GameUserInfo;
import im.yixin.gamesdk.base.intef.IAuthMonitor;
import im.yixin.gamesdk.base.intef.IProxyBinder;
import im.yixin.gamesdk.base.intef.YXSDKApi;
import im.yixin.gamesdk.entity.MethodInvoke;
import im.yixin.gamesdk.impl.AccountNotifier;
import im.yixin.gamesdk.impl.FuncProvider;
import im.yixin.gamesdk.impl.YXSDKApiImpl;
import im.yixin.gamesdk.storage.UserDataStore;
import im.yixin.gamesdk.util.ApiChecker;
import im.yixin.gamesdk.util.PrefsUtil;
import im.yixin.gamesdk.util.YXLogUtil;
import im.yixin.gamesdk.widget.DialogHelper;

public class AuthMonitorImpl implements IAuthMonitor, IProxyBinder {

    private IAuthMonitor.LoginCallback mLoginCallback;
    private IAuthMonitor.LogoutCallback mLogoutCallback;
    private IAuthMonitor.SwitchAccountCallback mSwitchAccountCallback;
    private IAuthMonitor.VerifyCallback mVerifyCallback;

    private Activity mLoginActivity;
    /**
     * Cached user from the last verified login or successful switch. While non-null, login answers
     * from it; logout success clears it.
     */
    private GameUserInfo mUserInfo;
    private Gson mGson = new Gson();
    /**
     * Delegate, assigned only at the end of bindProxy; while null, every forwarding method takes
     * its not-ready branch.
     */
    private YXSDKApi real;

    /**
     * A delegate that is not a YXSDKApiImpl is never treated as ready, whatever its state.
     */
    private boolean isProxyReady() {
        return real != null
                && real instanceof YXSDKApiImpl
                && ((YXSDKApiImpl) real).isReady();
    }

    @Override
    public void login(Activity a) {
        YXLogUtil.d("call login with activity: [" + a + "]");
        // Kept so that a failure with code 900 can show its dialog on this activity; loginFailed
        // clears it.
        mLoginActivity = a;
        // A cached user short-circuits login. The game's callback gets success synchronously and
        // the delegate is not called, even when it is not ready.
        if (mUserInfo != null) {
            YXLogUtil.d("hasLogin, just return user info");
            notifyLoginSuccess(mUserInfo);
            return;
        }

        if (real == null || !isProxyReady()) {
            YXLogUtil.d("return loginFailure with: " + YXSDKCode.ResultCode.InitFailure);
            notifyLoginFailure(YXSDKCode.ResultCode.InitFailure);
            return;
        }
        real.getAuthMonitor().login(a);
    }

    private void notifyLoginSuccess(GameUserInfo userInfo) {
        YXLogUtil.d("return loginSuccess with: " + userInfo);
        if (mLoginCallback != null) {
            mLoginCallback.onLoginSuccess(userInfo);
        }
    }

    private void notifyLoginCancel() {
        YXLogUtil.d("return loginCancel");
        if (mLoginCallback != null) {
            mLoginCallback.onLoginCancel();
        }
    }

    private void notifyLoginFailure(YXSDKCode.ResultCode codeMsg) {
        YXLogUtil.d("return loginFailure with: " + codeMsg);
        if (mLoginCallback != null) {
            mLoginCallback.onLoginFailure(codeMsg.code, codeMsg.message);
        }
    }

    @Override
    public void setLoginCallback(LoginCallback loginCallback) {
        mLoginCallback = loginCallback;
    }

    @Override
    public void logout(Activity a) {
        YXLogUtil.d("call logout with activity: [" + a + "]");
        if (real == null || !isProxyReady()) {
            YXLogUtil.d("return logoutFailure with: " + YXSDKCode.ResultCode.InitFailure);
            if (mLogoutCallback != null) {
                mLogoutCallback.onLogoutFailure(
                        YXSDKCode.ResultCode.InitFailure.code,
                        YXSDKCode.ResultCode.InitFailure.message
                );
            }
            return;
        }
        real.getAuthMonitor().logout(a);
    }

    @Override
    public void setLogoutCallback(LogoutCallback logoutCallback) {
        mLogoutCallback = logoutCallback;
    }

    @Override
    public void switchAccount(Activity a) {
        YXLogUtil.d("call switchAccount with activity: [" + a + "]");
        if (real == null || !isProxyReady()) {
            YXLogUtil.d("return switchFailure with: " + YXSDKCode.ResultCode.InitFailure);
            if (mSwitchAccountCallback != null) {
                mSwitchAccountCallback.onSwitchFailure(
                        YXSDKCode.ResultCode.InitFailure.code,
                        YXSDKCode.ResultCode.InitFailure.message);
            }
            return;
        }
        real.getAuthMonitor().switchAccount(a);
    }

    @Override
    public void setSwitchAccountCallback(SwitchAccountCallback switchAccountCallback) {
        this.mSwitchAccountCallback = switchAccountCallback;
    }

    @Override
    public void verify(Activity a) {
        YXLogUtil.d("call verify with activity: [" + a + "]");
        if (real == null || !isProxyReady()) {
            YXLogUtil.d("return verifyFailure with: " + YXSDKCode.ResultCode.InitFailure);
            if (mVerifyCallback != null) {
                mVerifyCallback.onVerifyFailure(
                        YXSDKCode.ResultCode.InitFailure.code,
                        YXSDKCode.ResultCode.InitFailure.message);
            }
            return;
        }
        real.getAuthMonitor().verify(a);
    }

    @Override
    public void setVerifyCallback(VerifyCallback verifyCallback) {
        mVerifyCallback = verifyCallback;
    }

    @Override
    public void saveGameInfo(Activity a, GameRoleInfo gameRoleInfo, int gameRoleType) {
        YXLogUtil.d("call saveGameInfo with activity: [" + a + "], " +
                "info: [" + mGson.toJson(gameRoleInfo) + "], "+ " type: [" + gameRoleType + "]");
        // Recorded before the readiness check, so the call is registered even when the save itself
        // is skipped.
        ApiChecker.getInstance().setApiSaveRoleInfo();
        if (real == null || !isProxyReady()) {
            YXLogUtil.w("保存游戏角色数据失败，请先初始化YXSDK");
            return;
        }
        real.getAuthMonitor().saveGameInfo(a, gameRoleInfo, gameRoleType);
    }

    /**
     * caches and stores the logged-in user info, then reports login success
     */
    private void loginVerified(GameUserInfo userInfo) {
        // The user is cached first, so a login triggered during the steps below already gets the
        // cached user. The UID is then persisted, LOGIN is broadcast, the full info is stored, and
        // success is reported last.
        mUserInfo = userInfo;

        PrefsUtil.get().saveUID(userInfo.uid);
        FuncProvider.get().provideAccountNotifier().notify(
                AccountNotifier.NotifyAction.LOGIN);
        UserDataStore.get().saveGameUserInfo(userInfo);
        notifyLoginSuccess(userInfo);
    }

    /**
     * drops the login activity and reports login failure
     */
    private void loginFailed(String code, String msg) {
        mLoginActivity = null;
        if (mLoginCallback != null) {
            mLoginCallback.onLoginFailure(code, msg);
        }
    }

    @Override
    public void bindProxy(YXSDKApi real) {
        // Each wrapper updates local state before calling the game's callback. The game's
        // callbacks are read from the fields when the event arrives, so the setters work whether
        // called before or after binding.
        real.getAuthMonitor().setLoginCallback(new IAuthMonitor.LoginCallback() {
            @Override
            public void onLoginSuccess(GameUserInfo gameUserInfo) {
                loginVerified(gameUserInfo);
            }

            @Override
            public void onLoginCancel() {
                notifyLoginCancel();
            }

            @Override
            public void onLoginFailure(final String code, final String message) {
                YXLogUtil.d("return loginFailure with: " + new MethodInvoke(code, message));
                // Code 900 shows the message in a dialog on the login activity and reports failure
                // only once the user clicks; any other code fails straight away. parseInt throws
                // NumberFormatException for a code that is not a decimal integer, such as "E1".
                if (Integer.parseInt(code) == 900) {
                    DialogHelper.alertUserInfo(mLoginActivity, message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loginFailed(code, message);
                        }
                    });
                } else {
                    loginFailed(code, message);
                }
            }
        });

        real.getAuthMonitor().setLogoutCallback(new IAuthMonitor.LogoutCallback() {
            @Override
            public void onLogoutSuccess() {
                YXLogUtil.d("return logoutSuccess");
                // Clearing the cache and the persisted UID before broadcasting LOGOUT makes the
                // next login go back to the delegate.
                mUserInfo = null;
                PrefsUtil.get().clearUID();
                FuncProvider.get().provideAccountNotifier().notify(
                        AccountNotifier.NotifyAction.LOGOUT);
                if (mLogoutCallback != null) {
                    mLogoutCallback.onLogoutSuccess();
                }
            }

            @Override
            public void onLogoutFailure(String code, String msg) {
                YXLogUtil.d("return logoutFailure with: "
                        + new MethodInvoke(code, msg));
                if (mLogoutCallback != null) {
                    // The delegate's own code and message are only logged; the game always
                    // receives the fixed LogoutFailure code and message.
                    mLogoutCallback.onLogoutFailure(
                            YXSDKCode.ResultCode.LogoutFailure.code,
                            YXSDKCode.ResultCode.LogoutFailure.message
                    );
                }
            }
        });

        real.getAuthMonitor().setVerifyCallback(new IAuthMonitor.VerifyCallback() {
            @Override
            public void onVerifySuccess(GameUserInfo userInfo) {
                YXLogUtil.d("return verifySuccess with: " + userInfo);
                // Verify success stores the user but leaves mUserInfo unchanged, unlike login, so
                // it does not enable the cached-login shortcut.
                UserDataStore.get().saveGameUserInfo(userInfo);
                if (mVerifyCallback != null) {
                    mVerifyCallback.onVerifySuccess(userInfo);
                }
            }

            @Override
            public void onVerifyCancel() {
                YXLogUtil.d("return verifyCancel");
                if (mVerifyCallback != null) {
                    mVerifyCallback.onVerifyCancel();
                }
            }

            @Override
            public void onVerifyFailure(String code, String msg) {
                YXLogUtil.d("return verifyFailure with: "
                        + new MethodInvoke(code, msg));
                if (mVerifyCallback != null) {
                    mVerifyCallback.onVerifyFailure(code, msg);
                }
            }
        });

        real.getAuthMonitor().setSwitchAccountCallback(new IAuthMonitor.SwitchAccountCallback() {
            @Override
            public void onSwitchSuccess(GameUserInfo userInfo) {
                YXLogUtil.d("return switchSuccess with: " + userInfo);
                // A null user from a switch is treated as signed out: LOGOUT is broadcast and the
                // cache becomes null just below.
                if (userInfo == null) {
                    FuncProvider.get().provideAccountNotifier()
                            .notify(AccountNotifier.NotifyAction.LOGOUT);
                }
                // The cache takes the switched user, so a later login returns this user without
                // calling the delegate.
                mUserInfo = userInfo;
                UserDataStore.get().saveGameUserInfo(userInfo);
                if (mSwitchAccountCallback != null) {
                    mSwitchAccountCallback.onSwitchSuccess(userInfo);
                }
            }

            @Override
            public void onSwitchCancel() {
                YXLogUtil.d("return switchCancel");
                if (mSwitchAccountCallback != null) {
                    mSwitchAccountCallback.onSwitchCancel();
                }
            }

            @Override
            public void onSwitchFailure(String code, String msg) {
                YXLogUtil.d("return switchFailure with: "
                        + new MethodInvoke(code, msg));
                if (mSwitchAccountCallback != null) {
                    mSwitchAccountCallback.onSwitchFailure(code, msg);
                }
            }
        });
        // Assigned after all four callbacks are installed, so readiness checks keep failing until
        // the delegate's results can be routed back through this wrapper.
        this.real = real;
    }
}
