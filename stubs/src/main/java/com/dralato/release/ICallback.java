package com.dralato.release;

import com.dralato.release.model.UserInfoModel;

/**
 * Stand-in for the release SDK's game callback: the results the SDK reports to the game.
 * onError types: 1 init, 2 login, 3 pay, 4 create role, 5 role info.
 */
public interface ICallback {
    void initSuccess();

    void loginSuccess(UserInfoModel userInfoModel);

    void logoutSuccess();

    void paySuccess(String orderId);

    void createRoleSuccess();

    void setGameInfoSuccess(String loginTime);

    void exitSuccess();

    void onError(int type, String message);
}
