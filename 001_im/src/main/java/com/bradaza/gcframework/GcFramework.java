package com.bradaza.gcframework;

import android.app.Activity;
import android.content.Intent;

import com.bradaza.gcframework.callback.GCADFrameworkCallback;
import com.bradaza.gcframework.callback.GCFrameworkCallback;
import com.bradaza.gcframework.config.FlagValues;
import com.bradaza.gcframework.controller.GCDataReportController;
import com.bradaza.gcframework.controller.GCGameUserController;
import com.bradaza.gcframework.controller.GCInitController;
import com.bradaza.gcframework.controller.GCLoginController;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.helper.GsonHelper;
import com.google.gson.JsonObject;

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

    /**
     * After a successful init: the device counts as online from here.
     */
    public void sdkOnCreate(Activity activity) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", FlagValues.ACTION_ONLINE);
        new GCDataReportController().setDeviceOnlineTime(jsonObject);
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

    public void sdkSetFloatAccountChangeCallback(GCFrameworkCallback callback) {
        new GCLoginController().setFloatAccountChangeCallback(callback);
    }

    public void sdkSetFloatLogoutCallback(GCFrameworkCallback callback) {
        new GCLoginController().setFloatLogoutCallback(callback);
    }

    public void sdkLogin(Activity activity, String loginType, GCFrameworkCallback callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(FlagValues.KEY_LOGIN_TYPE, loginType);
        new GCLoginController().login(jsonObject, callback);
    }

    /**
     * A login the game made itself with a channel's uid; extra is the channel's login JSON.
     */
    public void sdkChannelUidLoginFun(Activity activity, String channelType, String uid, String nickname, String extra, GCFrameworkCallback callback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("channelType", channelType);
        jsonObject.addProperty("channelUserId", uid);
        jsonObject.addProperty("channelUsername", nickname);
        jsonObject.addProperty("isFloatAccountSwitch", false);
        jsonObject.add("loginJsonObject", GsonHelper.getGson().fromJson(extra, JsonObject.class));
        new GCLoginController().uidLogin(jsonObject, callback);
    }

    public void sdkGameRoleLogin(String gameRoleData) {
        new GCLoginController().gameRoleLogin(GsonHelper.getGson().fromJson(gameRoleData, JsonObject.class));
    }

    /**
     * The role's data of one game moment (type: createRole, login, levelUp, exit, ...) for the
     * channels and the framework server.
     */
    public void sdkFlushGameUserInfo(String type, String gameRoleData) {
        for (GCChannelBaseAccess channel : channels()) {
            channel.channelSubmitExtendData(type, gameRoleData);
        }
        JsonObject gameRoleJsonObject = GsonHelper.getGson().fromJson(gameRoleData, JsonObject.class);
        gameRoleJsonObject.addProperty(FlagValues.KEY_ROLE_ACTION, type);
        new GCGameUserController().flushGameUserInfo(gameRoleJsonObject);
    }

    public void sdkLogout(Activity activity, String gameUserInfoJson, GCFrameworkCallback callback) {
        new GCLoginController().logout(GsonHelper.getGson().fromJson(gameUserInfoJson, JsonObject.class), callback);
    }

    public void sdkDeviceLogout(Activity activity, String gameUserInfoJson, GCFrameworkCallback callback) {
        new GCLoginController().deviceLogout(GsonHelper.getGson().fromJson(gameUserInfoJson, JsonObject.class), callback);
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
