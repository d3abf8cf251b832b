package com.dralato.release.service;

import com.dralato.release.model.UserInfoModel;

/** Stand-in for the release SDK's login service: what a platform reports at the end of a login. */
public class LoginService {
    public interface GameLoginListener {
        void LoginSuccess(UserInfoModel userInfoModel);

        void LoginFail(String message);
    }
}
