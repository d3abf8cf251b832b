package com.dralato.release.platform;

import com.dralato.release.YYReleaseSDK;
import com.dralato.release.model.UserInfoModel;
import com.dralato.release.service.LoginService;

/**
 * Stand-in for the release SDK's token step: once a platform has the game's login token, the user gets it as the
 * session id, with the platform's id, and the login is reported.
 */
public class TokenListener {
    private final UserInfoModel userInfoModel;
    private final LoginService.GameLoginListener listener;

    public TokenListener(UserInfoModel userInfoModel, LoginService.GameLoginListener listener) {
        this.userInfoModel = userInfoModel;
        this.listener = listener;
    }

    public void onGetTokenListener(String token) {
        userInfoModel.sessionId = token;
        userInfoModel.pid = YYReleaseSDK.getInstance().getPlatform().getPlatformId();
        listener.LoginSuccess(userInfoModel);
    }
}
