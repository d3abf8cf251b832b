/*
 * Turns each call from the engine bridge into framework work. Lifecycle calls go to every channel
 * loaded at init, and account, pay and service calls each build a fresh controller. Game events
 * become one JSON object per event for the data report. The channel map and configs are read from
 * GCGlobalConfig on every call, so before they exist the lifecycle loops run over an empty list
 * and the two getters return null. Results reach the game only through the callback passed with
 * each call.
 */
package com.bradaza.gcframework;

import android.app.Activity;
import android.content.Intent;

import com.bradaza.gcframework.bean.GCSdkConfigBean;
import com.bradaza.gcframework.callback.GCADFrameworkCallback;
import com.bradaza.gcframework.callback.GCFrameworkCallback;
import com.bradaza.gcframework.config.FlagValues;
import com.bradaza.gcframework.controller.GCDataReportController;
import com.bradaza.gcframework.controller.GCGameUserController;
import com.bradaza.gcframework.controller.GCInitController;
import com.bradaza.gcframework.controller.GCLoginController;
import com.bradaza.gcframework.controller.GCPayController;
import com.bradaza.gcframework.controller.GCServiceController;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.helper.ErrorReporter;
import com.bradaza.gcframework.helper.GsonHelper;
import com.bradaza.gcframework.utils.GCLogUtil;
import com.bradaza.gcframework.utils.UrlBuilder;
import com.google.gson.JsonObject;

import java.util.Collection;
import java.util.Collections;

import adnetwork.RewardVideoAd;

/**
 * The framework's front: the engine bridge calls it, it drives the controllers and the loaded
 * channels, and every result goes back through the game's GCFrameworkCallback as a JSON string.
 */
public class GcFramework {
    /**
     * Created on the first getInstance and kept from then on; it is the class's only field, so
     * every method reads its state from GCGlobalConfig.
     */
    private static GcFramework instance;

    /**
     * synchronized so two first calls on different threads cannot build two instances.
     */
    public static synchronized GcFramework getInstance() {
        if (instance == null) {
            instance = new GcFramework();
        }
        return instance;
    }

    /**
     * Nothing here records that init ran; the other methods only see what GCGlobalConfig holds.
     */
    public void sdkInit(Activity activity, String gameId, String appVersion, int orientation, String lang, GCFrameworkCallback callback) {
        new GCInitController().init(activity, gameId, appVersion, orientation, lang, callback);
    }

    /**
     * The channels loaded at init; none before.
     */
    private Collection<GCChannelBaseAccess> channels() {
        // A null map gives an empty list rather than null, so the loops below need no check of
        // their own.
        if (GCGlobalConfig.getInstance().getGCChannelBaseAccessList() == null) {
            return Collections.emptyList();
        }
        // The map is read again on each call, not cached; channels are visited in the map's own
        // order.
        return GCGlobalConfig.getInstance().getGCChannelBaseAccessList().values();
    }

    /**
     * After a successful init: the device counts as online from here.
     */
    public void sdkOnCreate(Activity activity) {
        // The online report goes out first, as {"type":"online"}, and is sent even when no channel
        // is loaded.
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
        // The avatar pick result is handled first; the loop below still forwards it, so every
        // channel also sees REQUEST_PICK_AVATAR results.
        if (requestCode == GCServiceController.REQUEST_PICK_AVATAR) {
            new GCServiceController().avatarPicked(activity, resultCode, data);
        }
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
        // Only the first activity is stored; a login from a later activity leaves the stored one
        // in place.
        if (GCGlobalConfig.getInstance().getActivityContext() == null) {
            GCGlobalConfig.getInstance().setActivityContext(activity);
        }
        // The controller gets the login type as {"loginType": loginType}.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(FlagValues.KEY_LOGIN_TYPE, loginType);
        new GCLoginController().login(jsonObject, callback);
    }

    /**
     * A login the game made itself with a channel's uid; extra is the channel's login JSON.
     */
    public void sdkChannelUidLoginFun(Activity activity, String channelType, String uid, String nickname, String extra, GCFrameworkCallback callback) {
        // isFloatAccountSwitch is fixed to false for this path.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("channelType", channelType);
        jsonObject.addProperty("channelUserId", uid);
        jsonObject.addProperty("channelUsername", nickname);
        jsonObject.addProperty("isFloatAccountSwitch", false);
        // Gson parses extra here: malformed JSON throws before the controller is called, and a
        // null extra is stored as a JSON null under loginJsonObject.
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
        // Channels get the raw string before any parsing, so they receive it even if the parse
        // below throws.
        for (GCChannelBaseAccess channel : channels()) {
            channel.channelSubmitExtendData(type, gameRoleData);
        }
        JsonObject gameRoleJsonObject = GsonHelper.getGson().fromJson(gameRoleData, JsonObject.class);
        // Example: type "levelUp" with {"roleId":"7"} hands {"roleId":"7","roleAction":"levelUp"}
        // to the controller.
        gameRoleJsonObject.addProperty(FlagValues.KEY_ROLE_ACTION, type);
        new GCGameUserController().flushGameUserInfo(gameRoleJsonObject);
    }

    public void sdkLogout(Activity activity, String gameUserInfoJson, GCFrameworkCallback callback) {
        new GCLoginController().logout(GsonHelper.getGson().fromJson(gameUserInfoJson, JsonObject.class), callback);
    }

    public void sdkDeviceLogout(Activity activity, String gameUserInfoJson, GCFrameworkCallback callback) {
        new GCLoginController().deviceLogout(GsonHelper.getGson().fromJson(gameUserInfoJson, JsonObject.class), callback);
    }

    public void sdkPayment(Activity activity, String currencyType, int productPrice, String productName, String productId, String extra, String gameUserInfoJson, GCFrameworkCallback callback) {
        new GCPayController().payment(activity, currencyType, productPrice, productName, productId, extra, gameUserInfoJson, callback);
    }

    public void checkSingleOrder(Activity activity, GCFrameworkCallback callback) {
        new GCPayController().checkSingleOrder(callback);
    }

    /**
     * The package's channel: the first of the shipped channel list; null before init.
     */
    public String sdkGetChannelId() {
        JsonObject channelConfig = GCGlobalConfig.getInstance().getChannelConfig();
        // channelList is one comma-separated string: "a,b" gives "a", and a value with no comma
        // gives the whole string.
        return channelConfig == null ? null : channelConfig.get("channelList").getAsString().split(",")[0];
    }

    /**
     * "1" when the framework server has the game's sharing on; null before its SDK config came.
     */
    public String sdkGetShareStatus() {
        GCSdkConfigBean gcSdkConfigBean = GCGlobalConfig.getInstance().getGCSdkConfigBean();
        return gcSdkConfigBean == null ? null : gcSdkConfigBean.getShareStatus();
    }

    /**
     * The game's events (their fields by name and value) go to the framework server with no answer
     * to wait for; one that cannot be sent (before init) is only logged.
     */
    private void sdkData(String eventType, Object... namesAndValues) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("eventType", eventType);
        // Arguments come in name, value pairs: each even index must be a String name and the count
        // must be even, or the cast or namesAndValues[i + 1] throws here, outside the try below.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            // toJsonTree keeps numbers as JSON numbers and turns a null value into a JSON null;
            // sdkDataSignIn("daily", 3, 10, 500) builds
            // {"eventType":"signIn","label":"daily","currDay":3,"level":10,"coin":500}.
            jsonObject.add((String) namesAndValues[i], GsonHelper.getGson().toJsonTree(namesAndValues[i + 1]));
        }
        try {
            // A failed send is logged and reported, and the game is never told, since these
            // methods take no callback.
            new GCDataReportController().dataEvent(jsonObject);
        } catch (Exception e) {
            GCLogUtil.e(FlagValues.LOG_TAG, e);
            ErrorReporter.report(UrlBuilder.formatException(e));
        }
    }

    public void sdkDataEvent(String eventId, String uid, String params, int level, int coin) {
        // Each data method below only picks an eventType and names its arguments; the JSON field
        // names are exactly these string literals.
        sdkData("event", "eventId", eventId, "uid", uid, "params", params, "level", level, "coin", coin);
    }

    public void sdkDataSignIn(String label, int currDay, int level, int coin) {
        sdkData("signIn", "label", label, "currDay", currDay, "level", level, "coin", coin);
    }

    public void sdkDataActivity(String id, String category, String type, int level, int coin) {
        sdkData("activity", "id", id, "category", category, "type", type, "level", level, "coin", coin);
    }

    public void sdkDataTask(String label, String category, String otherParams, int level, String itemNumber, int onlineMinute, int offlineMinute) {
        sdkData("task", "label", label, "category", category, "otherParams", otherParams, "level", level,
                "itemNumber", itemNumber, "onlineMinute", onlineMinute, "offlineMinute", offlineMinute);
    }

    public void sdkDataVirturalProps(String id, String order, long currencyAmount, double currencyAmountDouble, String itemNumber, int iNum, int level, int coin) {
        // Both currencyAmount forms are sent, as separate fields.
        sdkData("virtualProps", "id", id, "order", order, "currencyAmount", currencyAmount, "currencyAmountDouble", currencyAmountDouble,
                "itemNumber", itemNumber, "iNum", iNum, "level", level, "coin", coin);
    }

    public void sdkDataVirturalVurrency(long currencyAmount, String reason, int level, int coin) {
        sdkData("virtualCurrency", "currencyAmount", currencyAmount, "reason", reason, "level", level, "coin", coin);
    }

    public void sdkGetServerList(Activity activity, GCFrameworkCallback callback) {
        new GCServiceController().getServerList(callback);
    }

    public void sdkGetAvatar(Activity activity, String role, GCFrameworkCallback callback) {
        new GCServiceController().getAvatar(role, callback);
    }

    public void sdkUploadAvatar(Activity activity, GCFrameworkCallback callback) {
        new GCServiceController().uploadAvatar(activity, callback);
    }

    public void sdkShare(Activity activity, String shareFrom, String imagePath, String title, String desc, String publicMsg, GCFrameworkCallback callback) {
        // The second argument is the only value sdkMashupShare passes differently to the same
        // controller method.
        new GCServiceController().share(activity, "share", shareFrom, imagePath, title, desc, publicMsg, callback);
    }

    /**
     * The same share, recorded at the server as a mashup share.
     */
    public void sdkMashupShare(Activity activity, String shareFrom, String imagePath, String shareTitle, String shareDes, String publicMsg, GCFrameworkCallback callback) {
        new GCServiceController().share(activity, "mashup", shareFrom, imagePath, shareTitle, shareDes, publicMsg, callback);
    }

    public void sdkRedeemCode(Activity activity, String redeemCode, GCFrameworkCallback callback) {
        new GCServiceController().redeemCode(redeemCode, callback);
    }

    public void sdkShowQuestionnaire(Activity activity) {
        // The questionnaire and the user center both go through showPage and differ only in the
        // page name passed.
        new GCServiceController().showPage(activity, "questionnaire");
    }

    public void userCenter(Activity activity) {
        new GCServiceController().showPage(activity, "userCenter");
    }

    /**
     * A rewarded video of the ad network's unit unitId; adPositionId is the game's place for it.
     */
    public void showAd(Activity activity, String adPositionId, String unitId, final GCADFrameworkCallback callback) {
        GCLogUtil.log("showAd", adPositionId, unitId);
        // The ad is built and shown at once, and each listener event goes straight to the matching
        // callback method; callback is final so the anonymous listener can use it.
        new RewardVideoAd(activity, unitId, new RewardVideoAd.Listener() {
            @Override
            public void onAdShow() {
                callback.onAdShown();
            }

            @Override
            public void onAdClick() {
                callback.onAdClicked();
            }

            @Override
            public void onVideoComplete() {
                callback.onAdCompleted();
            }

            @Override
            public void onReward() {
                callback.onRewarded();
            }

            @Override
            public void onAdClose(boolean completed) {
                // Only a close before the video finished is reported; after completion,
                // onVideoComplete has already sent onAdCompleted and the close adds nothing.
                if (!completed) {
                    callback.onAdVideoNoCompleteClosed();
                }
            }

            @Override
            public void onError(int code, String message) {
                callback.onAdError(code, message);
            }
        }).show();
    }
}
