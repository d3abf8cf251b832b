package com.dralato.release.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.dralato.release.ICallback;
import com.dralato.release.inter.OnKeyPress;
import com.dralato.release.model.GameInfo;
import com.dralato.release.model.GamePayInfo;
import com.dralato.release.service.CreateRoleService;
import com.dralato.release.service.ExitService;
import com.dralato.release.service.InitService;
import com.dralato.release.service.LevelUpdateService;
import com.dralato.release.service.LogOutService;
import com.dralato.release.service.LoginService;
import com.dralato.release.service.OrderGenerateService;
import com.dralato.release.service.SetGameInfoService;
import com.dralato.release.util.SDKUtils;

/**
 * Stand-in for the release SDK's platform base: one channel's adapter. YYReleaseSDK calls these hooks; a platform
 * overrides the ones its channel needs and reports through the service listeners. The hooks do nothing here.
 */
public abstract class BasePlatform {
    protected Activity mActivity;

    public Activity getActivity() {
        return mActivity;
    }

    /** A manifest meta-data value ("" when missing). */
    public String getValue(Context context, String key) {
        return SDKUtils.getMetaData(context, key);
    }

    public abstract String getPlatformId();

    public void onAppCreate(Application context) {
    }

    public void init(Activity activity, InitService.GameInitListener listener, ICallback callback) {
    }

    public void login(Activity activity, LoginService.GameLoginListener listener) {
    }

    public void showFloat(Activity activity) {
    }

    public void logOut(Activity activity, LogOutService.GameLogoutListener listener, GameInfo gameInfo) {
    }

    public void exit(Activity activity, ExitService.GameExitListener listener, GameInfo gameInfo) {
    }

    public void onBackKey(Activity activity, OnKeyPress onKeyPress) {
    }

    public void pay(Activity activity, GamePayInfo gamePayInfo, String cpOrderId, GameInfo gameInfo, String extKey,
                    OrderGenerateService.OrderGenerateListener listener) {
    }

    public void createRole(Activity activity, GameInfo gameInfo, CreateRoleService.CreateRoleListener listener) {
    }

    public void setGameInfo(Activity activity, GameInfo gameInfo, SetGameInfoService.SetGameInfoListener listener) {
    }

    public void levelUpdate(Activity activity, GameInfo gameInfo, LevelUpdateService.LevelUpdateListener listener) {
    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestory(Activity activity) {
    }
}
