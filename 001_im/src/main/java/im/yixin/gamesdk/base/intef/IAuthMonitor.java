/*
 * Contract of a channel's account service. The game calls login, logout, switchAccount and verify
 * with its activity, and each outcome comes back through the callback set for that action.
 */
package im.yixin.gamesdk.base.intef;

import android.app.Activity;

import im.yixin.gamesdk.base.entity.GameRoleInfo;
import im.yixin.gamesdk.base.entity.GameUserInfo;

/**
 * 用户账号认证的监听：登录、注销、切换账号、实名认证及角色上报
 */
public interface IAuthMonitor {

    void login(Activity activity);

    void logout(Activity activity);

    void switchAccount(Activity activity);

    void verify(Activity activity);

    /**
     * 上报游戏角色信息
     * @param eventType 0创建角色、1进入服务器、2退出服务器、3等级变化
     */
    void saveGameInfo(Activity activity, GameRoleInfo roleInfo, int eventType);

    void setLoginCallback(LoginCallback callback);

    void setLogoutCallback(LogoutCallback callback);

    void setSwitchAccountCallback(SwitchAccountCallback callback);

    void setVerifyCallback(VerifyCallback callback);

    interface LoginCallback {
        /**
         * Login, switch and verify success each hand back a GameUserInfo, while logout success
         * hands back nothing.
         */
        void onLoginSuccess(GameUserInfo userInfo);

        void onLoginCancel();

        /**
         * Every failure callback gives its code and message as strings.
         */
        void onLoginFailure(String code, String message);
    }

    interface LogoutCallback {
        void onLogoutSuccess();

        void onLogoutFailure(String code, String message);
    }

    interface SwitchAccountCallback {
        void onSwitchSuccess(GameUserInfo userInfo);

        void onSwitchCancel();

        void onSwitchFailure(String code, String message);
    }

    interface VerifyCallback {
        void onVerifySuccess(GameUserInfo userInfo);

        void onVerifyCancel();

        void onVerifyFailure(String code, String message);
    }
}
