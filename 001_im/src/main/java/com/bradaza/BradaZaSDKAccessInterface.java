/*
 * Declares the calls the engine makes on the SDK bridge. They cover init and login, role data,
 * pay, logout and exit, the Android lifecycle, data events, services such as avatar, share and
 * redeem codes, and rewarded ads. Every method is abstract and returns void, so any answer has to
 * arrive later as a message rather than as a return value. Most methods take the current Activity.
 * The data-event methods carry the same data arguments as the matching GcFramework methods.
 */
package com.bradaza;

import android.app.Activity;
import android.content.Intent;

/**
 * What the game engine calls on the SDK bridge; results go back to the engine through
 * BradaZaSDKAcessUnityHelper.
 */
public abstract class BradaZaSDKAccessInterface {
    public abstract void SDK_Init(Activity activity);

    public abstract void SDK_Login(Activity act, String loginType);

    public abstract void SDK_GameRoleLogin(Activity aty, String gameRoleData);

    /**
     * Same arguments as GcFramework.sdkChannelUidLoginFun without its callback; there, extra is
     * parsed as JSON text.
     */
    public abstract void SDK_LoginUid(Activity act, String channelType, String uid, String nickname, String extra);

    /**
     * type names the game moment, as in the type argument of GcFramework.sdkFlushGameUserInfo.
     */
    public abstract void SDK_SubmitExtendData(Activity aty, String type, String gameRoleData);

    /**
     * The arguments match GcFramework.sdkPayment one for one, minus the callback; productPrice is
     * a whole int.
     */
    public abstract void SDK_Pay(Activity aty, String currencyType, int productPrice, String productName, String productId, String extra, String gameUserInfoJson);

    /**
     * The lifecycle set here has no onCreate; GcFramework has its own sdkOnCreate.
     */
    public abstract void onStart(Activity aty);

    public abstract void onRestart(Activity aty);

    public abstract void onStop(Activity aty);

    public abstract void onPause(Activity aty);

    public abstract void onResume(Activity aty);

    public abstract void onDestroy(Activity aty);

    public abstract void onNewIntent(Activity aty, Intent intent);

    public abstract void onActivityResult(Activity aty, int requestCode, int resultCode, Intent data);

    public abstract void onRequestPermissionsResult(Activity act, int requestCode, String[] permissions, int[] grantResults);

    public abstract void SDK_Logout(Activity aty, String gameUserInfoJson);

    public abstract void SDK_GameExit(Activity aty, String gameUserInfoJson);

    /**
     * Declared void, while GcFramework.sdkGetChannelId returns the id; shareStatus likewise
     * returns nothing where GcFramework.sdkGetShareStatus returns a String.
     */
    public abstract void getChannelId();

    public abstract void SDK_GameSendEvent(Activity context, String eventId, String uid, String params, int level, int coin);

    public abstract void SDK_GameCheckIn(Activity context, String label, int currDay, int level, int coin);

    public abstract void SDK_GameCampaign(Activity context, String id, String category, String type, int level, int coin);

    public abstract void SDK_GameMission(Activity context, String label, String category, String otherParams, int level, String itemNumber, int onlineMinute, int offlineMinute);

    public abstract void SDK_GameDataVirtualProps(Activity context, String id, String order, long currencyAmount, double currencyAmountDouble, String itemNumber, int iNum, int level, int coin);

    public abstract void SDK_GameDataVirtualCurrency(Activity context, long currencyAmount, String reason, int level, int coin);

    public abstract void getGameServerList(Activity context);

    public abstract void getAvatar(Activity context, String role);

    public abstract void uploadAvatar(Activity context);

    public abstract void share(Activity context, String shareFrom, String imagePath, String title, String desc, String publicMsg);

    public abstract void shareStatus();

    public abstract void showQuestionnaire(Activity context);

    public abstract void redeemCode(Activity context, String redeemCode);

    public abstract void userCenter(Activity context);

    public abstract void mashupShare(Activity context, String shareFrom, String imagePath, String shareTitle, String shareDes, String publicMsg);

    public abstract void checkSingleOrder(Activity context);

    /**
     * The only method here that takes no Activity.
     */
    public abstract void setUnityGameObjectName(String unityGameObjectName);

    /**
     * adPositionId and unitId match the arguments of the same names in GcFramework.showAd.
     */
    public abstract void showAd(Activity activity, String adPositionId, String unitId);
}
