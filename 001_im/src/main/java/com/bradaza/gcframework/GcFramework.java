package com.bradaza.gcframework;

import android.app.Activity;
import android.content.Intent;

import com.bradaza.gcframework.callback.GCADFrameworkCallback;
import com.bradaza.gcframework.callback.GCFrameworkCallback;
import com.bradaza.gcframework.controller.GCInitController;
import com.bradaza.gcframework.global.GCGlobalConfig;

import java.util.Collection;
import java.util.Collections;

/**
 * The framework's front: the engine bridge calls it, it drives the controllers and the loaded
 * channels, and every result goes back through the game's GCFrameworkCallback as a JSON string.
 */
public class GcFramework {
    private static GcFramework instance;

    public static synchronized GcFramework getInstance() {
        if (instance == null) {
            instance = new GcFramework();
        }
        return instance;
    }

    public void sdkInit(Activity activity, String gameId, String appVersion, int orientation, String lang, GCFrameworkCallback callback) {
        new GCInitController().init(activity, gameId, appVersion, orientation, lang, callback);
    }

    /**
     * The channels loaded at init; none before.
     */
    private Collection<GCChannelBaseAccess> channels() {
        if (GCGlobalConfig.getInstance().getGCChannelBaseAccessList() == null) {
            return Collections.emptyList();
        }
        return GCGlobalConfig.getInstance().getGCChannelBaseAccessList().values();
    }

    public void sdkOnCreate(Activity activity) {
        for (GCChannelBaseAccess channel : channels()) {
            channel.onCreate(activity);
        }
    }

    public void sdkOnStart(Activity activity) {
        for (GCChannelBaseAccess channel : channels()) {
            channel.onStart(activity);
        }
    }

    public void sdkOnRestart(Activity activity) {
        for (GCChannelBaseAccess channel : channels()) {
            channel.onRestart(activity);
        }
    }

    public void sdkOnResume(Activity activity) {
        for (GCChannelBaseAccess channel : channels()) {
            channel.onResume(activity);
        }
    }

    public void sdkOnPause(Activity activity) {
        for (GCChannelBaseAccess channel : channels()) {
            channel.onPause(activity);
        }
    }

    public void sdkOnStop(Activity activity) {
        for (GCChannelBaseAccess channel : channels()) {
            channel.onStop(activity);
        }
    }

    public void sdkOnDestroy(Activity activity) {
        for (GCChannelBaseAccess channel : channels()) {
            channel.onDestroy(activity);
        }
    }

    public void sdkOnNewIntent(Activity activity, Intent intent) {
        for (GCChannelBaseAccess channel : channels()) {
            channel.onNewIntent(activity, intent);
        }
    }

    public void sdkOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (GCChannelBaseAccess channel : channels()) {
            channel.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void sdkOnRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        for (GCChannelBaseAccess channel : channels()) {
            channel.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    // Account jobs (GCLoginController): not joined yet.

    public void sdkSetFloatAccountChangeCallback(GCFrameworkCallback callback) {
    }

    public void sdkSetFloatLogoutCallback(GCFrameworkCallback callback) {
    }

    public void sdkLogin(Activity activity, String loginType, GCFrameworkCallback callback) {
    }

    public void sdkChannelUidLoginFun(Activity activity, String channelType, String uid, String nickname, String extra, GCFrameworkCallback callback) {
    }

    public void sdkGameRoleLogin(String gameRoleData) {
    }

    public void sdkFlushGameUserInfo(String type, String gameRoleData) {
    }

    public void sdkLogout(Activity activity, String gameUserInfoJson, GCFrameworkCallback callback) {
    }

    public void sdkDeviceLogout(Activity activity, String gameUserInfoJson, GCFrameworkCallback callback) {
    }

    // Pay, data events, services and ads: not joined yet.

    public void sdkPayment(Activity activity, String currencyType, int productPrice, String productName, String productId, String extra, String gameUserInfoJson, GCFrameworkCallback callback) {
    }

    public String sdkGetChannelId() {
        return null;
    }

    public void sdkDataEvent(String eventId, String uid, String params, int level, int coin) {
    }

    public void sdkDataSignIn(String label, int currDay, int level, int coin) {
    }

    public void sdkDataActivity(String id, String category, String type, int level, int coin) {
    }

    public void sdkDataTask(String label, String category, String otherParams, int level, String itemNumber, int onlineMinute, int offlineMinute) {
    }

    public void sdkDataVirturalProps(String id, String order, long currencyAmount, double currencyAmountDouble, String itemNumber, int iNum, int level, int coin) {
    }

    public void sdkDataVirturalVurrency(long currencyAmount, String reason, int level, int coin) {
    }

    public void sdkGetServerList(Activity activity, GCFrameworkCallback callback) {
    }

    public void sdkGetAvatar(Activity activity, String role, GCFrameworkCallback callback) {
    }

    public void sdkUploadAvatar(Activity activity, GCFrameworkCallback callback) {
    }

    public void sdkShare(Activity activity, String shareFrom, String imagePath, String title, String desc, String publicMsg, GCFrameworkCallback callback) {
    }

    public String sdkGetShareStatus() {
        return null;
    }

    public void sdkShowQuestionnaire(Activity activity) {
    }

    public void sdkRedeemCode(Activity activity, String redeemCode, GCFrameworkCallback callback) {
    }

    public void userCenter(Activity activity) {
    }

    public void sdkMashupShare(Activity activity, String shareFrom, String imagePath, String shareTitle, String shareDes, String publicMsg, GCFrameworkCallback callback) {
    }

    public void checkSingleOrder(Activity activity, GCFrameworkCallback callback) {
    }

    public void showAd(Activity activity, String adPositionId, String unitId, GCADFrameworkCallback callback) {
    }
}
