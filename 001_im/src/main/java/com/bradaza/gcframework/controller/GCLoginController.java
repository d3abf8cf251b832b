/*
 * Runs account login and logout for the game against one or more channel SDKs and the GC account
 * server. login picks a channel, calls its SDK login and, on success, hands a bind request to
 * bindGCAccount. That method posts the request to the server and, if it is accepted, fills the
 * GCGlobalUser and GCGlobalGame singletons, stores the account in the database and preferences,
 * starts the heartbeat and answers the game. The static channelName is the shared state: login or
 * uidLogin sets it and logout reads it, so one of them must succeed before logout. deviceLogout
 * and the two float setters act on every loaded channel.
 */
package com.bradaza.gcframework.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.widget.Toast;

import com.bradaza.gcframework.GCChannelBaseAccess;
import com.bradaza.gcframework.GcFramework;
import com.bradaza.gcframework.bean.db.GCDbThreadBean;
import com.bradaza.gcframework.bean.db.GCDbUserBean;
import com.bradaza.gcframework.callback.GCChannelLoginCallback;
import com.bradaza.gcframework.callback.GCChannelLogoutCalback;
import com.bradaza.gcframework.callback.GCDataCallbackInterface;
import com.bradaza.gcframework.callback.GCInterfaceCallback;
import com.bradaza.gcframework.config.ApiCodes;
import com.bradaza.gcframework.config.ConfigKeys;
import com.bradaza.gcframework.config.ConfigStrings;
import com.bradaza.gcframework.config.FlagValues;
import com.bradaza.gcframework.db.DbManager;
import com.bradaza.gcframework.dbthread.DbThreadManager;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.global.GCGlobalGame;
import com.bradaza.gcframework.global.GCGlobalOrder;
import com.bradaza.gcframework.global.GCGlobalUser;
import com.bradaza.gcframework.global.GCTimeDetectionGlobalManager;
import com.bradaza.gcframework.helper.ErrorReporter;
import com.bradaza.gcframework.helper.GsonHelper;
import com.bradaza.gcframework.helper.LoginHelper;
import com.bradaza.gcframework.request.DataRequestManager;
import com.bradaza.gcframework.utils.ConfigValidator;
import com.bradaza.gcframework.utils.GCLogUtil;
import com.bradaza.gcframework.utils.NetUtil;
import com.bradaza.gcframework.utils.SharedPrefUtil;
import com.bradaza.gcframework.utils.UrlBuilder;
import com.bradaza.gcframework.view.LoadingManager;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Needs API 19 or higher, per the annotation. Each instance reads the channel map once at
 * construction, while channelName and the GC singletons are shared across instances, so a logout
 * on a fresh controller still reaches the channel that an earlier login chose.
 */
@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class GCLoginController extends GCBaseController {

    /**
     * Keyed by channel name, the same names that login matches against loginType and
     * channelConfig's channelList. The inline empty map is always replaced by the constructor's
     * value.
     */
    Map<String, GCChannelBaseAccess> gcChannelBaseList = new HashMap<>();

    /**
     * Static, so it outlives any one controller. Only login (after its channel name resolves) and
     * uidLogin (when the type is a loaded channel) assign it; logout looks it up in the map, and
     * bindGCAccount copies it into GCGlobalGame.
     */
    static String channelName = null;

    /**
     * Constructors for initializing the gcChannelBaseList.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public GCLoginController() {
        // The global list may be null. login() and the other entry points reject a null or empty
        // map.
        gcChannelBaseList = GCGlobalConfig.getInstance().getGCChannelBaseAccessList();
    }


    /**
     * The callback is used to handle the Channel account login and processing callback to splice the final GC ID.
     *
     * @param gameRoleJsonObject     Login parameters, including the login type.
     * @param interfaceCallback GC login callback of result
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void login(JsonObject gameRoleJsonObject, final GCInterfaceCallback interfaceCallback) {

        // The start event is sent before any check, so every call emits it, including calls
        // rejected just below.
        JsonObject jObject = new JsonObject();
        jObject.addProperty("eventValue01", FlagValues.EVENT_LOGIN_START);
        GcFramework.getInstance().sdkDataEvent(FlagValues.EVENT_ID_LOGIN, "0", jObject.toString(), 0, 0);

        // The default return to the login failure.
        if (!GCGlobalConfig.getInstance().getIsInitStatus()) {

            GCLogUtil.debug(new Object[]{"login no init"});

            // Before initialization the failure goes out through LoginHelper.notifyLoginFailed;
            // the interfaceCallback argument is never called on this path or on the disabled path
            // below.
            LoginHelper.notifyLoginFailed(
                    ConfigStrings.getInstance().getValue(ConfigKeys.MSG_LOGIN),
                    ConfigStrings.getInstance().getValue(ConfigKeys.MSG_NOT_INITIALIZED), false);

            return;
        }

        // Login is disabled by the SDK config
        if (FlagValues.LOGIN_DISABLED.equals(GCGlobalConfig.getInstance().getGCSdkConfigBean().getEnableLogin())) {

            // Login is refused when the SDK config's enableLogin value equals
            // FlagValues.LOGIN_DISABLED, compared with case-sensitive String.equals.
            LoginHelper.notifyLoginFailed(
                    ConfigStrings.getInstance().getValue(ConfigKeys.MSG_LOGIN),
                    ConfigStrings.getInstance().getValue(ConfigKeys.MSG_LOGIN_DISABLED), false);

            return;
        }

        GCDbUserBean gcDbUserBean = null;
        try {
            // A database error is logged and treated like an empty table, so login continues
            // without the cached account.
            gcDbUserBean = DbManager.getInstance().findFirst(GCDbUserBean.class);
        } catch (Exception e) {
            GCLogUtil.e(new Object[]{FlagValues.LOG_TAG, e.getMessage()});
        }

        if (gcDbUserBean != null) {
            // The cached account is copied into GCGlobalUser, and its openid into preferences,
            // before the channel checks. Even when login stops below, the globals hold the last
            // stored account.
            GCGlobalUser.getInstance().setAccountType(gcDbUserBean.getAccountType());
            GCGlobalUser.getInstance().setGcOpenid(gcDbUserBean.getGcOpenId());
            GCGlobalUser.getInstance().setGcUserName(gcDbUserBean.getUsername());
            GCGlobalUser.getInstance().setGcToken(gcDbUserBean.getGcToken());

            SharedPrefUtil.getInstance(FlagValues.PREF_NAME).put(FlagValues.PREF_KEY_GC_OPENID, GCGlobalUser.getInstance().getGcOpenid());
        }

        // A null or empty channel list is rejected here.
        if (gcChannelBaseList == null || gcChannelBaseList.size() <= 0) {

            // This branch reports straight to interfaceCallback on the calling thread, unlike
            // logout, which posts its callbacks to the UI thread.
            String errorStr = UrlBuilder.buildResult(
                    ApiCodes.LOGIN_NO_CHANNEL_LIST,
                    ConfigStrings.getInstance().getValue(ConfigKeys.MSG_CHANNEL_LIST_NULL));

            GCLogUtil.e(FlagValues.LOG_TAG, errorStr);

            interfaceCallback.onFailed(errorStr);

            ErrorReporter.reportError(ApiCodes.LOGIN_NO_CHANNEL_LIST, errorStr);

            return;
        }

        // Read only for the default login type, which needs it to contain a channelList string.
        JsonObject channelConfig = GCGlobalConfig.getInstance().getChannelConfig();


        // The login type key must be present with a primitive value; a missing key makes get
        // return null, and getAsString then throws.
        String loginType = gameRoleJsonObject.get(FlagValues.KEY_LOGIN_TYPE).getAsString();
        GCLogUtil.debug(new Object[]{"logintype:" + loginType});

        String resolvedChannelName = null;

        if (FlagValues.LOGIN_TYPE_DEFAULT.equalsIgnoreCase(loginType)) {

            // The default type takes the first comma-separated entry: a channelList of
            // "alpha,beta" resolves to "alpha". That entry is not checked against the map, so it
            // must be a loaded channel name for the get call below to find a channel.
            resolvedChannelName = channelConfig.get("channelList").getAsString().split(",")[0];

        } else if (gcChannelBaseList.containsKey(gameRoleJsonObject.get(FlagValues.KEY_LOGIN_TYPE).getAsString())) {

            // Any other type is used as the channel name only when it is a key of the map,
            // compared case-sensitively; otherwise the name stays null.
            resolvedChannelName = gameRoleJsonObject.get(FlagValues.KEY_LOGIN_TYPE).getAsString();
        }

        if (resolvedChannelName == null) {

            // An unknown channel ends as a cancel, not a failure. The caller's request is attached
            // to the result, and the error is reported.
            String returnMessage = UrlBuilder.buildResultWithData(
                    ApiCodes.LOGIN_CHANNEL_NOT_FOUND,
                    ConfigStrings.getInstance().getValue(ConfigKeys.MSG_CHANNEL_NOT_FOUND),
                    gameRoleJsonObject);
            GCLogUtil.debug(new Object[]{returnMessage});

            ErrorReporter.reportError(ApiCodes.LOGIN_CHANNEL_NOT_FOUND, returnMessage);

            interfaceCallback.onCancel(returnMessage);

            return;
        }


        // Assigned only after resolution succeeds. Every earlier return leaves the previous value,
        // which logout and later bindGCAccount calls still read.
        channelName = resolvedChannelName;

        JsonObject jObject1 = new JsonObject();
        jObject1.addProperty("eventValue01", FlagValues.EVENT_CHANNEL_LOGIN_START);
        GcFramework.getInstance().sdkDataEvent(FlagValues.EVENT_ID_LOGIN, "0", jObject1.toString(), 0, 0);


        // Calls the chosen channel SDK's login. Its callbacks call interfaceCallback directly on
        // whatever thread the channel uses, and the success path continues in bindGCAccount.
        gcChannelBaseList.get(channelName).channelLogin(GCGlobalConfig.getInstance().getActivityContext(), new GCChannelLoginCallback() {

            @Override
            public void onSuccess(final String channelUserId, final String channelUsername, String loginJsonString) {


                // The channel login succeeded; this event records that before the server bind
                // starts.
                JsonObject jObject = new JsonObject();
                jObject.addProperty("eventValue01", FlagValues.EVENT_CHANNEL_LOGIN_RESULT);
                jObject.addProperty("eventValue02", FlagValues.EVENT_RESULT_SUCCESS);
                GcFramework.getInstance().sdkDataEvent(FlagValues.EVENT_ID_LOGIN, "0", jObject.toString(), 0, 0);


                // The channel's login string is parsed into an object that bindGCAccount sends as
                // extra and searches for payInfo.
                JsonObject loginJsonObject = GsonHelper.getGson().fromJson(loginJsonString, JsonObject.class);

                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("channelUserId", channelUserId);
                jsonObject.addProperty("channelUsername", channelUsername);
                // False tells bindGCAccount not to log out a previous role first; the
                // floating-window account switch sets it to true.
                jsonObject.addProperty("isFloatAccountSwitch", false);
                jsonObject.add("loginJsonObject", loginJsonObject);

                // The account type comes from the channel object's getChannelType, not from its
                // map key. The channel is looked up again through the static channelName at
                // callback time.
                bindGCAccount(gcChannelBaseList.get(channelName).getChannelType(), jsonObject, interfaceCallback);
            }

            @Override
            public void onCancel(String jsonString) {

                // The channel's cancel payload is parsed so it can be attached to the result under
                // CHANNEL_LOGIN_FAILED.
                final JsonObject jsonObject = GsonHelper.getGson().fromJson(jsonString, JsonObject.class);

                final String returnMessage = UrlBuilder.buildResultWithData(
                        ApiCodes.CHANNEL_LOGIN_FAILED,
                        ConfigStrings.getInstance().getValue(ConfigKeys.MSG_CHANNEL_LOGIN_CANCEL),
                        jsonObject);
                GCLogUtil.e(FlagValues.LOG_TAG, returnMessage);

                interfaceCallback.onCancel(returnMessage);

                JsonObject jObject = new JsonObject();
                jObject.addProperty("eventValue01", FlagValues.EVENT_CHANNEL_LOGIN_RESULT);
                jObject.addProperty("eventValue02", FlagValues.EVENT_RESULT_FAILED);
                GcFramework.getInstance().sdkDataEvent(FlagValues.EVENT_ID_LOGIN, "0", jObject.toString(), 0, 0);
            }

            @Override
            public void onFailed(String jsonString) {

                // The game receives only a fixed message built from config strings. The channel's
                // raw jsonString reaches only the log line and the error report below, where it is
                // joined to the channel name and config strings with no separators.
                interfaceCallback.onFailed(UrlBuilder.buildResult(ApiCodes.CHANNEL_LOGIN_FAILED, ConfigStrings.getInstance().getValue(ConfigKeys.MSG_CHANNEL) + ConfigStrings.getInstance().getValue(ConfigKeys.MSG_LOGIN)));

                JsonObject jObject = new JsonObject();
                jObject.addProperty("eventValue01", FlagValues.EVENT_CHANNEL_LOGIN_RESULT);
                jObject.addProperty("eventValue02", FlagValues.EVENT_RESULT_FAILED);
                GcFramework.getInstance().sdkDataEvent(FlagValues.EVENT_ID_LOGIN, "0", jObject.toString(), 0, 0);

                String errorStr = ConfigStrings.getInstance().getValue(ConfigKeys.MSG_CHANNEL) + channelName + ConfigStrings.getInstance().getValue(ConfigKeys.MSG_LOGIN) + ConfigStrings.getInstance().getValue(ConfigKeys.MSG_FAILED) + jsonString;
                GCLogUtil.e(FlagValues.LOG_TAG, errorStr);

                ErrorReporter.reportError(ApiCodes.CHANNEL_LOGIN_FAILED, errorStr);
            }
        });

    }

    /**
     * Logs out of the current channel account and reports the game role logout.
     *
     * @param gameRoleJsonObject     Game Role Information.
     * @param interfaceCallback     Callback of results after logout.
     */
    public void logout(final JsonObject gameRoleJsonObject, final GCInterfaceCallback interfaceCallback) {

        // With no logged-in role, the channel is never asked to log out, and the cancel is posted
        // to the UI thread.
        if (!GCGlobalGame.getInstance().getIsLogin()) {

            final String errorMsg = UrlBuilder.buildResult(
                    ApiCodes.LOGOUT_NOT_LOGGED_IN,
                    ConfigStrings.getInstance().getValue(ConfigKeys.MSG_NOT_LOGGED_IN));
            GCLogUtil.e(new Object[]{FlagValues.LOG_TAG, errorMsg});

            GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interfaceCallback.onCancel(errorMsg);
                }
            });

            return;
        }

        // Past this check, the static channelName must be a key of the map, set by an earlier
        // login or uidLogin, because the channel is fetched by that name.
        if (gcChannelBaseList == null || gcChannelBaseList.size() <= 0) {

            final String errorMsg = UrlBuilder.buildResult(
                    ApiCodes.LOGOUT_NO_CHANNEL,
                    ConfigStrings.getInstance().getValue(ConfigKeys.MSG_CHANNEL_LIST_EMPTY));
            GCLogUtil.e(FlagValues.LOG_TAG, errorMsg);

            ErrorReporter.reportError(ApiCodes.LOGOUT_NO_CHANNEL, errorMsg);

            GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interfaceCallback.onFailed(errorMsg);
                }
            });

            return;
        }

        // After calling the Channel SDK logoff interface will return the results.
        gcChannelBaseList.get(channelName).channelLogout(GCGlobalConfig.getInstance().getActivityContext(), new GCChannelLogoutCalback() {

            // Success clears the login flag and cancels time detection before calling
            // gameRoleLogout, which clears the flag again and reports the logout with the account
            // still held in GCGlobalUser. The result text is MSG_LOGOUT_SUCCESS followed by the
            // channel's raw string.
            @Override
            public void onSuccess(String jsonObject) {

                GCGlobalGame.getInstance().setIsLogin(false);

                GCTimeDetectionGlobalManager.getInstance().timeDetectionCancel();


                gameRoleLogout(gameRoleJsonObject);

                final String errorStr = UrlBuilder.buildResult(
                        ApiCodes.SUCCESS,
                        ConfigStrings.getInstance().getValue(ConfigKeys.MSG_LOGOUT_SUCCESS) + jsonObject);

                GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        interfaceCallback.onSuccess(errorStr);
                    }
                });
            }

            @Override
            public void onCancel(String jsonString) {

                // The channel's cancel payload must parse as JSON; it is attached to the
                // LOGOUT_CANCEL result.
                JsonObject jsonObject = GsonHelper.getGson().fromJson(jsonString, JsonObject.class);

                final String errorStr = UrlBuilder.buildResultWithData(
                        ApiCodes.LOGOUT_CANCEL,
                        ConfigStrings.getInstance().getValue(ConfigKeys.MSG_LOGOUT_CANCEL),
                        jsonObject);
                GCLogUtil.e(new Object[]{FlagValues.LOG_TAG, errorStr});

                GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        interfaceCallback.onCancel(errorStr);
                    }
                });
            }

            @Override
            public void onFailed(String jsonString) {

                // Handled the same way as a cancel, but under LOGOUT_FAILED and posted to
                // onFailed.
                JsonObject jsonObject = GsonHelper.getGson().fromJson(jsonString, JsonObject.class);

                final String errorStr = UrlBuilder.buildResultWithData(
                        ApiCodes.LOGOUT_FAILED,
                        ConfigStrings.getInstance().getValue(ConfigKeys.MSG_LOGOUT_FAILED),
                        jsonObject);
                GCLogUtil.e(new Object[]{FlagValues.LOG_TAG, errorStr});

                GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        interfaceCallback.onFailed(errorStr);
                    }
                });
            }
        });

    }


    /**
     * Exits every channel, reports the device offline time and logs out the game role if it is still logged in.
     *
     * @param gameRoleJsonObject     Game Role Information.
     * @param interfaceCallback     Callback of results after logout.
     */
    public void deviceLogout(final JsonObject gameRoleJsonObject, final GCInterfaceCallback interfaceCallback) {

        // Unlike logout, no login check is made: exit runs for every loaded channel whether or not
        // a role is logged in.
        if (gcChannelBaseList == null || gcChannelBaseList.size() <= 0) {

            final String errorMsg = UrlBuilder.buildResult(
                    ApiCodes.EXIT_NO_CHANNEL,
                    ConfigStrings.getInstance().getValue(ConfigKeys.MSG_CHANNEL_LIST_EMPTY));
            GCLogUtil.e(FlagValues.LOG_TAG, errorMsg);

            ErrorReporter.reportError(ApiCodes.EXIT_NO_CHANNEL, errorMsg);

            GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interfaceCallback.onFailed(errorMsg);
                }
            });

            return;
        }

        // The loop variable shadows the map field, so inside the loop the name means one channel.
        // Each channel gets its own callback, so with several channels the game callback can fire
        // once per channel, each time with that channel's outcome.
        for (final GCChannelBaseAccess gcChannelBaseList : gcChannelBaseList.values()) {

            // Get the channel exit callback
            gcChannelBaseList.channelExit(GCGlobalConfig.getInstance().getActivityContext(), new GCChannelLogoutCalback() {

                @Override
                public void onSuccess(String jsonString) {

                    // Report offline time
                    JsonObject jsonObject = new JsonObject();
                    // Device offline time is reported on every channel's successful exit. A thrown
                    // exception is logged and reported without stopping the rest of the handler.
                    jsonObject.addProperty("type", FlagValues.ACTION_OFFLINE);
                    try {
                        new GCDataReportController().setDeviceOnlineTime(jsonObject);
                    } catch (Exception e) {
                        GCLogUtil.e(FlagValues.LOG_TAG, e);
                        ErrorReporter.report(UrlBuilder.formatException(e));
                    }

                    // If a role is still logged in, report its logout
                    if (GCGlobalGame.getInstance().getIsLogin()) {

                        // Skipped once a logout has cleared the flag, so the role logout is not
                        // reported twice. gameRoleLogout clears the flag, so the first channel
                        // that succeeds clears it for the others.
                        gameRoleLogout(gameRoleJsonObject);
                    }

                    // The success reply carries only the configured exit message, not the
                    // channel's jsonString.
                    final String returnMsg = UrlBuilder.buildResult(
                            ApiCodes.SUCCESS,
                            ConfigStrings.getInstance().getValue(ConfigKeys.MSG_EXIT_SUCCESS));

                    GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            interfaceCallback.onSuccess(returnMsg);
                        }
                    });
                }

                @Override
                public void onCancel(String jsonString) {

                    JsonObject jsonObject = GsonHelper.getGson().fromJson(jsonString, JsonObject.class);

                    // Cancel and failure both use the MSG_EXIT_FAILED text. They differ only in
                    // the code (EXIT_CANCEL versus EXIT_FAILED) and in the callback method called.
                    final String errorMsg = UrlBuilder.buildResultWithData(
                            ApiCodes.EXIT_CANCEL,
                            ConfigStrings.getInstance().getValue(ConfigKeys.MSG_EXIT_FAILED),
                            jsonObject);
                    GCLogUtil.e(new Object[]{FlagValues.LOG_TAG, errorMsg});

                    GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            interfaceCallback.onCancel(errorMsg);
                        }
                    });
                }

                @Override
                public void onFailed(String jsonString) {

                    JsonObject jsonObject = GsonHelper.getGson().fromJson(jsonString, JsonObject.class);

                    final String errorMsg = UrlBuilder.buildResultWithData(
                            ApiCodes.EXIT_FAILED,
                            ConfigStrings.getInstance().getValue(ConfigKeys.MSG_EXIT_FAILED),
                            jsonObject);
                    GCLogUtil.e(new Object[]{FlagValues.LOG_TAG, errorMsg});

                    GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            interfaceCallback.onFailed(errorMsg);
                        }
                    });
                }
            });

        }

    }

    /**
     * Reports a game role login: flushes the role data and submits the login logs.
     */
    public void gameRoleLogin(JsonObject gameRoleJsonObject) {

        // Call Game Flush Data Controller
        gameRoleJsonObject.addProperty(FlagValues.KEY_ROLE_ACTION, FlagValues.ROLE_ACTION_LOGIN);
        // The role-action key is added to the caller's own object before flushing. Each report
        // below sits in its own try, so an exception in one is logged and reported while the
        // remaining reports still run.
        try {
            new GCGameUserController().flushGameUserInfo(gameRoleJsonObject);
        } catch (Exception e) {
            GCLogUtil.e(FlagValues.LOG_TAG, e);
            ErrorReporter.report(UrlBuilder.formatException(e));
        }

        // Report the role login to the server.
        JsonObject jsonObject = super.makePublicParams();
        // The server report is built from the GCGlobalUser and GCGlobalGame singletons, not from
        // the argument, so those must already hold the current role.
        jsonObject.addProperty("gcOpenId", GCGlobalUser.getInstance().getGcOpenid());
        jsonObject.addProperty("gcUserName", GCGlobalUser.getInstance().getGcUserName());
        jsonObject.addProperty("roleId", GCGlobalGame.getInstance().getRoleId());
        jsonObject.addProperty("roleName", GCGlobalGame.getInstance().getRoleName());
        jsonObject.addProperty("serverId", GCGlobalGame.getInstance().getGameServerId());
        // Levels are sent as strings by appending an empty string: a level of 12 becomes "12".
        jsonObject.addProperty("userLevel", GCGlobalGame.getInstance().getUserLevel() + "");
        jsonObject.addProperty("vipLevel", GCGlobalGame.getInstance().getVipLevel() + "");
        jsonObject.addProperty("channelType", GCGlobalUser.getInstance().getAccountType());
        // Guest status is inferred from a case-sensitive user name prefix: "GUEST_42" gives "true"
        // and "guest_42" gives "false". The user name must not be null.
        jsonObject.addProperty("isGuest", GCGlobalUser.getInstance().getGcUserName().startsWith("GUEST") ? "true" : "false");
        jsonObject.addProperty("isOfficial", GCGlobalConfig.getInstance().getGCSdkConfigBean().getIsOfficial());
        jsonObject.addProperty("channelServerVersion", GCGlobalConfig.getInstance().getChannelServerVersion());
        // Fire and forget: the response body is ignored and a failure is only logged. The steps
        // below run without waiting for it.
        DataRequestManager.getInstance().roleLogin(jsonObject, new GCDataCallbackInterface() {
            @Override
            public void onSuccess(String dataJsonString) {

            }

            @Override
            public void onFailed(String errorString) {
                GCLogUtil.e(new Object[]{FlagValues.LOG_TAG, errorString});
            }
        });


        // Report account online time.
        JsonObject jsonObject1 = new JsonObject();
        jsonObject1.addProperty("type", FlagValues.ACTION_ONLINE);
        try {
            // Starts the account online-time record with the online action type.
            new GCDataReportController().setAccountOnlineTime(jsonObject1);
        } catch (Exception e) {
            GCLogUtil.e(FlagValues.LOG_TAG, e);
            ErrorReporter.report(UrlBuilder.formatException(e));
        }

        // Generate a single user operation log
        JsonObject jsonObject2 = new JsonObject();
        jsonObject2.addProperty("logType", FlagValues.ACTION_ONLINE);
        jsonObject2.addProperty("accountType", GCGlobalUser.getInstance().getAccountType());
        try {
            // Writes one login operation log, tagged with the current account type.
            new GCDataReportController().dataLogin(jsonObject2);
        } catch (Exception e) {
            GCLogUtil.e(FlagValues.LOG_TAG, e);
            ErrorReporter.report(UrlBuilder.formatException(e));
        }


        JsonObject jObject1 = new JsonObject();
        jObject1.addProperty("eventValue01", FlagValues.EVENT_ROLE_LOGIN);
        // Unlike the other login events, this one passes the role's user level and VIP level as
        // the last two arguments instead of 0, 0.
        GcFramework.getInstance().sdkDataEvent(FlagValues.EVENT_ID_LOGIN, "0", jObject1.toString(), GCGlobalGame.getInstance().getUserLevel(), GCGlobalGame.getInstance().getVipLevel());
    }


    /**
     * Reports a game role logout and marks the user as logged out.
     *
     * @param gameRoleJsonObject     Game Role Information.
     */
    public void gameRoleLogout(JsonObject gameRoleJsonObject) {

        // The user state will change, log out immediately.
        GCGlobalGame.getInstance().setIsLogin(false);

        // When ConfigValidator judges the argument empty, a fresh object replaces it so the
        // addProperty below always has a target; otherwise the caller's object is modified.
        if (ConfigValidator.isEmpty(gameRoleJsonObject)) {
            gameRoleJsonObject = new JsonObject();
        }

        // Call Game Flush Data Controller
        gameRoleJsonObject.addProperty(FlagValues.KEY_ROLE_ACTION, FlagValues.ROLE_ACTION_LOGOUT);
        try {
            // Flushes the role data with the logout action. An exception is logged and reported,
            // and the logout carries on.
            new GCGameUserController().flushGameUserInfo(gameRoleJsonObject);
        } catch (Exception e) {
            GCLogUtil.e(FlagValues.LOG_TAG, e);
            ErrorReporter.report(UrlBuilder.formatException(e));
        }

        // Report account offline time.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", FlagValues.ACTION_OFFLINE);
        try {
            // Closes the account online-time record with the offline action type.
            new GCDataReportController().setAccountOnlineTime(jsonObject);
        } catch (Exception e) {
            GCLogUtil.e(FlagValues.LOG_TAG, e);
            ErrorReporter.report(UrlBuilder.formatException(e));
        }

        // Generate a single user operation log
        JsonObject jsonObject1 = new JsonObject();
        jsonObject1.addProperty("logType", FlagValues.ACTION_OFFLINE);
        jsonObject1.addProperty("accountType", GCGlobalUser.getInstance().getAccountType());
        try {
            // Writes the offline operation log for the current account type.
            new GCDataReportController().dataLogin(jsonObject1);
        } catch (Exception e) {
            GCLogUtil.e(FlagValues.LOG_TAG, e);
            ErrorReporter.report(UrlBuilder.formatException(e));
        }

        // The logout report carries account fields only, without the role, server and level fields
        // that the login report sends.
        JsonObject jsonObject2 = super.makePublicParams();
        jsonObject2.addProperty("gcOpenId", GCGlobalUser.getInstance().getGcOpenid());
        jsonObject2.addProperty("gcUserName", GCGlobalUser.getInstance().getGcUserName());
        jsonObject2.addProperty("channelType", GCGlobalUser.getInstance().getAccountType());
        jsonObject2.addProperty("isGuest", GCGlobalUser.getInstance().getGcUserName().startsWith("GUEST") ? "true" : "false");
        jsonObject2.addProperty("isOfficial", GCGlobalConfig.getInstance().getGCSdkConfigBean().getIsOfficial());
        jsonObject2.addProperty("channelServerVersion", GCGlobalConfig.getInstance().getChannelServerVersion());
        // Fire and forget, as in gameRoleLogin: success is ignored and a failure is only logged.
        DataRequestManager.getInstance().roleLogout(jsonObject2, new GCDataCallbackInterface() {
            @Override
            public void onSuccess(String dataJsonString) {

            }

            @Override
            public void onFailed(String errorString) {
                GCLogUtil.e(new Object[]{FlagValues.LOG_TAG, errorString});
            }
        });
    }

    /**
     * Sets the floating window logout callback on every channel.
     *
     * @param gcInterfaceCallback floating Ball Logout callback of result
     */
    public void setFloatLogoutCallback(final GCInterfaceCallback gcInterfaceCallback) {

        // Registration needs at least one channel; otherwise the failure is reported and posted to
        // the UI thread.
        if (gcChannelBaseList == null || gcChannelBaseList.size() <= 0) {

            final String errorStr = UrlBuilder.buildResult(
                    ApiCodes.FLOAT_LOGOUT_NO_CHANNEL,
                    ConfigStrings.getInstance().getValue(ConfigKeys.MSG_CHANNEL_LIST_EMPTY));
            ErrorReporter.reportError(ApiCodes.FLOAT_LOGOUT_NO_CHANNEL, errorStr);

            GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gcInterfaceCallback.onFailed(errorStr);
                }
            });

            return;
        }

        // The same game callback is registered with every loaded channel, so a floating-window
        // logout from any channel reaches it.
        for (GCChannelBaseAccess gcChannelBaseList : gcChannelBaseList.values()) {

            gcChannelBaseList.channelSetFloatLogoutCallback(new GCChannelLogoutCalback() {

                @Override
                public void onSuccess(String jsonObject) {

                    // Cancels time detection, then passes the success message straight to the game
                    // callback on the channel's thread, not through runOnUiThread.
                    GCTimeDetectionGlobalManager.getInstance().timeDetectionCancel();

                    final String errorStr = UrlBuilder.buildResult(
                            ApiCodes.SUCCESS,
                            ConfigStrings.getInstance().getValue(ConfigKeys.MSG_LOGOUT_SUCCESS));

                    gcInterfaceCallback.onSuccess(errorStr);
                }

                @Override
                public void onCancel(String jsonString) {
                    GCLogUtil.debug(new Object[]{ConfigStrings.getInstance().getValue(ConfigKeys.MSG_FLOAT_CALLBACK) + jsonString});

                    // Cancel and failure pass null to the game callback; the channel's text goes
                    // only to the debug log.
                    gcInterfaceCallback.onCancel(null);
                }

                @Override
                public void onFailed(String jsonString) {
                    GCLogUtil.debug(new Object[]{ConfigStrings.getInstance().getValue(ConfigKeys.MSG_FLOAT_CALLBACK) + jsonString});

                    gcInterfaceCallback.onFailed(null);
                }
            });

        }

    }


    /**
     * Logout before switching the account callback.
     *
     * @param gcInterfaceCallback floating Ball Account Change callback result
     */
    public void setFloatAccountChangeCallback(final GCInterfaceCallback gcInterfaceCallback) {

        if (gcChannelBaseList == null || gcChannelBaseList.size() <= 0) {

            final String errorStr = UrlBuilder.buildResult(
                    ApiCodes.FLOAT_ACCOUNT_CHANGE_NO_CHANNEL,
                    ConfigStrings.getInstance().getValue(ConfigKeys.MSG_CHANNEL_LIST_EMPTY));
            ErrorReporter.reportError(ApiCodes.FLOAT_ACCOUNT_CHANGE_NO_CHANNEL, errorStr);

            GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gcInterfaceCallback.onFailed(errorStr);
                }
            });

            return;
        }

        // As with the logout callback, every loaded channel gets the same handler.
        for (GCChannelBaseAccess gcChannelBaseList : gcChannelBaseList.values()) {

            gcChannelBaseList.channelSetFloatAccountChangeCallback(new GCChannelLoginCallback() {

                @Override
                public void onSuccess(String channelUserId, String channelUsername, String jsonString) {

                    JsonObject jsonObject = new JsonObject();

                    // The channel's payload must parse to a JSON object, because has is called on
                    // it below.
                    JsonObject loginJsonObject = GsonHelper.getGson().fromJson(jsonString, JsonObject.class);

                    jsonObject.addProperty("channelUserId", channelUserId);
                    jsonObject.addProperty("channelUsername", channelUsername);
                    // True makes bindGCAccount log out the current role once the server accepts
                    // the new account, using the old account still held in the globals.
                    jsonObject.addProperty("isFloatAccountSwitch", true);
                    jsonObject.add("loginJsonObject", loginJsonObject);

                    // The new account's type comes from the channel payload's channelType. Without
                    // it, nothing is sent to the server and the game receives onFailed(null).
                    if (loginJsonObject.has("channelType")) {
                        // Time detection for the old session stops before the new bind starts.
                        GCTimeDetectionGlobalManager.getInstance().timeDetectionCancel();

                        bindGCAccount(loginJsonObject.get("channelType").getAsString(), jsonObject, gcInterfaceCallback);

                    } else {
                        GCLogUtil.debug(new Object[]{ConfigStrings.getInstance().getValue(ConfigKeys.MSG_NO_CHANNEL_TYPE)});

                        gcInterfaceCallback.onFailed(null);
                    }


                }

                @Override
                public void onCancel(String jsonString) {
                    GCLogUtil.debug(new Object[]{ConfigStrings.getInstance().getValue(ConfigKeys.MSG_FLOAT_CALLBACK) + jsonString});

                    // Cancel and failure again pass null, as in the logout callback.
                    gcInterfaceCallback.onCancel(null);
                }

                @Override
                public void onFailed(String jsonString) {
                    GCLogUtil.debug(new Object[]{ConfigStrings.getInstance().getValue(ConfigKeys.MSG_FLOAT_CALLBACK) + jsonString});

                    gcInterfaceCallback.onFailed(null);
                }
            });

        }

    }

    /**
     * Intermediate switch login opened by uid.
     *
     * @param successJsonObject Parameters for login authentication.
     * @param interfaceCallback GC interface callback result.
     */
    public void uidLogin(JsonObject successJsonObject, GCInterfaceCallback interfaceCallback) {

        // successJsonObject must already hold channelType and every key bindGCAccount reads:
        // channelUserId, channelUsername, isFloatAccountSwitch and loginJsonObject. A loaded
        // channel of that type is the one a later logout goes to.
        if (gcChannelBaseList != null && gcChannelBaseList.containsKey(successJsonObject.get("channelType").getAsString())) {
            channelName = successJsonObject.get("channelType").getAsString();
        }
        // bindGCAccount runs whether or not the type matched a loaded channel; when it did not,
        // channelName keeps its earlier value.
        bindGCAccount(successJsonObject.get("channelType").getAsString(), successJsonObject, interfaceCallback);
    }


    /**
     * Validates the GC account.
     *
     * @param channelType       Channel Types.
     * @param successJsonObject JSON string returned at login time.
     * @param interfaceCallback GC interface callback result.
     */
    public void bindGCAccount(final String channelType, final JsonObject successJsonObject, final GCInterfaceCallback interfaceCallback) {

        // Show the loading prompt
        LoadingManager.getInstance().show(GCGlobalConfig.getInstance().getActivityContext());

        // The bind request starts from the shared public parameters and adds the channel server
        // version and the account type being bound.
        JsonObject jsonObject = super.makePublicParams();
        jsonObject.addProperty("channelServerVersion", GCGlobalConfig.getInstance().getChannelServerVersion());
        jsonObject.addProperty("channelType", channelType);

        // payInfo first holds the whole channel login object. Its nested payInfo object, when
        // present, becomes the login order info used later.
        JsonObject payInfo = null;
        if (ConfigValidator.isNotEmpty(successJsonObject.get("loginJsonObject")))
            payInfo = successJsonObject.get("loginJsonObject").getAsJsonObject();

        if (ConfigValidator.isNotEmpty(payInfo) && payInfo.has("payInfo"))
            GCGlobalOrder.getInstance().setLoginOrderInfo(payInfo.get("payInfo").getAsJsonObject());

        // Both keys must be present, and a JSON null becomes an empty string. The request field is
        // spelled channelUserName, unlike the input key channelUsername.
        String channelUserId = successJsonObject.get("channelUserId").isJsonNull() ? "" : successJsonObject.get("channelUserId").getAsString();
        String channelUsername = successJsonObject.get("channelUsername").isJsonNull() ? "" : successJsonObject.get("channelUsername").getAsString();
        jsonObject.addProperty("channelUserId", channelUserId);
        jsonObject.addProperty("channelUserName", channelUsername);

        // loginJsonObject must be a JSON object here, whatever the emptiness check above found; it
        // is sent unchanged as extra.
        jsonObject.add("extra", successJsonObject.get("loginJsonObject").getAsJsonObject());

        // Adds the device IP returned by NetUtil.getIpAddress(true).
        jsonObject.addProperty("ip", NetUtil.getIpAddress(true));

        // The loading prompt shown at the start is dismissed first in both outcomes.
        DataRequestManager.getInstance().bindAccount(jsonObject, new GCDataCallbackInterface() {
            @Override
            public void onSuccess(final String dataJsonString) {

                // Ended loading
                LoadingManager.getInstance().dismiss(GCGlobalConfig.getInstance().getActivityContext());

                // The response must carry an integer errCode. A value of 0 or below continues to
                // the success path, and any positive value, such as 5, takes the rejection branch.
                final JsonObject dataJson = GsonHelper.getGson().fromJson(dataJsonString, JsonObject.class);

                //  Error code is greater than 0
                if (dataJson.get("errCode").getAsInt() > 0) {

                    // The rejection prompt and callback run on the UI thread, and the return after
                    // this post keeps the success path from running.
                    GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            JsonObject jsonObject = new JsonObject();
                            // Without a data object, the checks below see an empty object, so the
                            // message stays empty and promptMode stays NoMsg.
                            if (dataJson.has(FlagValues.KEY_DATA)) {
                                jsonObject = dataJson.get(FlagValues.KEY_DATA).getAsJsonObject();
                            }

                            String message = "";

                            if (jsonObject.has("loginDisableMsg")) {
                                try {
                                    // A loginDisableMsg that is not a primitive makes getAsString
                                    // throw, and the configured default text is used instead.
                                    message = jsonObject.get("loginDisableMsg").getAsString();
                                } catch (Exception e) {
                                    message = ConfigStrings.getInstance().getValue(ConfigKeys.MSG_LOGIN_DISABLE_DEFAULT);
                                    e.printStackTrace();
                                }
                            }

                            String promptMode = "NoMsg";

                            if (jsonObject.has("promptMode")) {
                                promptMode = jsonObject.get("promptMode").getAsString();
                            }

                            // The failure text is the server's msg under LOGIN_REJECTED; the
                            // prompt message is only shown, never returned.
                            final String errorMessage = UrlBuilder.buildResult(
                                    ApiCodes.LOGIN_REJECTED,
                                    dataJson.get("msg").getAsString());

                            if ("Dialog".equals(promptMode)) {

                                // The dialog is not cancelable, so onFailed runs only when the
                                // player taps OK.
                                new AlertDialog.Builder(GCGlobalConfig.getInstance().getActivityContext())
                                        .setTitle(ConfigStrings.getInstance().getValue(ConfigKeys.MSG_DIALOG_TITLE))
                                        .setMessage(message)
                                        .setCancelable(false)
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                interfaceCallback.onFailed(errorMessage);
                                            }
                                        })
                                        .create()
                                        .show();
                            } else if ("Toast".equals(promptMode)) {

                                // The toast is shown and the failure is delivered at once, without
                                // waiting for the toast.
                                Toast.makeText(GCGlobalConfig.getInstance().getActivityContext(),
                                        message,
                                        Toast.LENGTH_LONG).show();

                                interfaceCallback.onFailed(errorMessage);
                            } else {

                                interfaceCallback.onFailed(errorMessage);
                            }

                            // The bind-failed event is sent as soon as the prompt is set up, which
                            // in Dialog mode is before the OK tap.
                            JsonObject jObject = new JsonObject();
                            jObject.addProperty("eventValue01", FlagValues.EVENT_BIND_ACCOUNT_RESULT);
                            jObject.addProperty("eventValue02", FlagValues.EVENT_RESULT_FAILED);
                            GcFramework.getInstance().sdkDataEvent(FlagValues.EVENT_ID_LOGIN, "0", jObject.toString(), 0, 0);


                            if (jsonObject.has("gcOpenId")) {
                                // A rejected bind can still carry the account's openid, which is
                                // then stored in GCGlobalUser.
                                GCGlobalUser.getInstance().setGcOpenid(jsonObject.get("gcOpenId").getAsString());
                            }

                            // errCode 10018, and errCodes 47 or 48, each send one extra c01006
                            // event with different values; any other positive code sends none.
                            if (dataJson.get("errCode").getAsInt() == 10018) {

                                JsonObject jObject2 = new JsonObject();
                                jObject2.addProperty("eventValue01", 1);
                                jObject2.addProperty("eventValue02", "a1");
                                GcFramework.getInstance().sdkDataEvent("c01006", "0", jObject2.toString(), 0, 0);

                            } else if (dataJson.get("errCode").getAsInt() == 47
                                    || dataJson.get("errCode").getAsInt() == 48) {

                                JsonObject jObject2 = new JsonObject();
                                jObject2.addProperty("eventValue01", 2);
                                jObject2.addProperty("eventValue02", "b1");
                                GcFramework.getInstance().sdkDataEvent("c01006", "0", jObject2.toString(), 0, 0);

                            }

                        }
                    });
                    return;
                }

                // The error code is not greater than zero.
                final JsonObject returnDataJsonObject = dataJson.get(FlagValues.KEY_DATA).getAsJsonObject();

                // Fail if the returned account fields are missing.
                if (!returnDataJsonObject.has("gcOpenId")
                        || !returnDataJsonObject.has("gcUserName")
                        || !returnDataJsonObject.has("gcToken")) {

                    // A success response missing any of gcOpenId, gcUserName or gcToken ends as a
                    // cancel carrying the whole response, and nothing in the globals is changed.
                    final String returnMessage = UrlBuilder.buildResultWithData(
                            ApiCodes.ACCOUNT_INFO_MISSING,
                            ConfigStrings.getInstance().getValue(ConfigKeys.MSG_ACCOUNT_INFO_MISSING),
                            dataJson);
                    GCLogUtil.debug(new Object[]{returnMessage});

                    ErrorReporter.reportError(ApiCodes.ACCOUNT_INFO_MISSING, returnMessage);

                    GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            interfaceCallback.onCancel(returnMessage);

                            JsonObject jObject = new JsonObject();
                            jObject.addProperty("eventValue01", FlagValues.EVENT_BIND_ACCOUNT_RESULT);
                            jObject.addProperty("eventValue02", FlagValues.EVENT_RESULT_FAILED);
                            GcFramework.getInstance().sdkDataEvent(FlagValues.EVENT_ID_LOGIN, "0", jObject.toString(), 0, 0);
                        }
                    });

                    return;
                }

                // Log out the previous role when the account is switched from the floating window
                if (successJsonObject.get("isFloatAccountSwitch").getAsBoolean()) {

                    // The old role is captured from GCGlobalGame and logged out before the globals
                    // are overwritten below, so the logout report still carries the previous
                    // account.
                    JsonObject gameRoleJsonObject = new JsonObject();

                    gameRoleJsonObject.addProperty("roleId", GCGlobalGame.getInstance().getRoleId());
                    gameRoleJsonObject.addProperty("roleName", GCGlobalGame.getInstance().getRoleName());
                    gameRoleJsonObject.addProperty("userLevel", GCGlobalGame.getInstance().getUserLevel());
                    gameRoleJsonObject.addProperty("gameServerId", GCGlobalGame.getInstance().getGameServerId());
                    gameRoleJsonObject.addProperty("gameServerName", GCGlobalGame.getInstance().getGameServerName());
                    gameRoleJsonObject.addProperty("balance", GCGlobalGame.getInstance().getBalance());
                    gameRoleJsonObject.addProperty("partyName", GCGlobalGame.getInstance().getPartyName());
                    gameRoleJsonObject.addProperty("vipLevel", GCGlobalGame.getInstance().getVipLevel());
                    gameRoleJsonObject.addProperty("roleCTime", GCGlobalGame.getInstance().getRoleCTime());

                    gameRoleLogout(gameRoleJsonObject);
                }


                // As long as the result is a successful login state, it can be considered as logging in.
                GCGlobalGame.getInstance().setIsLogin(true);

                // The login flag set just above stays true because gameRoleLogout has already run.
                // The account type is the parameter, not a value from the server.
                GCGlobalUser.getInstance().setAccountType(channelType);
                GCGlobalUser.getInstance().setGcOpenid(returnDataJsonObject.get("gcOpenId").getAsString());
                GCGlobalUser.getInstance().setGcUserName(returnDataJsonObject.get("gcUserName").getAsString());
                GCGlobalUser.getInstance().setGcToken(returnDataJsonObject.get("gcToken").getAsString());
                // age and extra are optional in the response. When present, age is an integer, and
                // extra is an object that is also saved to preferences as its JSON text.
                if (returnDataJsonObject.has("age")) {
                    GCGlobalUser.getInstance().setAge(returnDataJsonObject.get("age").getAsInt());
                }
                if (returnDataJsonObject.has("extra")) {
                    GCGlobalUser.getInstance().setExtra(returnDataJsonObject.get("extra").getAsJsonObject());

                    // Write preferences
                    SharedPrefUtil.getInstance(FlagValues.PREF_NAME).put(
                            FlagValues.PREF_KEY_USER_EXTRA,
                            GCGlobalUser.getInstance().getExtra().toString());
                }

                GCDbUserBean gcDbUserBean = null;
                try {
                    // A database error is logged and treated as no stored row, which leads to an
                    // insert.
                    gcDbUserBean = DbManager.getInstance().findFirst(GCDbUserBean.class);
                } catch (Exception e) {
                    GCLogUtil.e(new Object[]{FlagValues.LOG_TAG, e});
                }

                GCDbThreadBean gcDbThreadBean = new GCDbThreadBean();

                // A missing row, or a row without an id, gets a new bean and an insert action;
                // otherwise the existing row is updated.
                if (gcDbUserBean == null || gcDbUserBean.getId() == null) {
                    gcDbUserBean = new GCDbUserBean();
                    gcDbThreadBean.setActionType(FlagValues.DB_ACTION_INSERT);

                } else {
                    gcDbThreadBean.setActionType(FlagValues.DB_ACTION_UPDATE);
                }

                gcDbUserBean.setUsername(GCGlobalUser.getInstance().getGcUserName());
                gcDbUserBean.setAccountType(GCGlobalUser.getInstance().getAccountType());
                gcDbUserBean.setGcOpenId(GCGlobalUser.getInstance().getGcOpenid());
                gcDbUserBean.setGcToken(GCGlobalUser.getInstance().getGcToken());

                gcDbThreadBean.setGcDbBaseBean(gcDbUserBean);

                // The write is queued on DbThreadManager rather than done on this thread.
                DbThreadManager.getInstance().submit(gcDbThreadBean);

                // The openid is also kept under the same preference key that login writes when it
                // restores the cached account.
                SharedPrefUtil.getInstance(FlagValues.PREF_NAME).put(FlagValues.PREF_KEY_GC_OPENID, GCGlobalUser.getInstance().getGcOpenid());

                // The heartbeat starts on the UI thread; the anti-addiction runnable below is
                // posted to the same thread after it.
                GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Start the heartbeat
                        GCHeartbeatContorller.getInstance().startHeartbeat();
                    }
                });

                // The account's anti-addiction play-time limit, if the server gives one.
                GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new AntiaddictionRunnable(returnDataJsonObject));

                // For a floating-window switch, this records whatever channel the last login() or
                // uidLogin() selected.
                GCGlobalGame.getInstance().setChannelName(channelName);

                // Generate a single user operation log
                JsonObject jsonObject2 = new JsonObject();

                // The response data must carry a string action; only the register action adds a
                // register operation log.
                if (returnDataJsonObject.get("action").getAsString().equals(FlagValues.ACTION_REGISTER)) {
                    jsonObject2.addProperty("logType", FlagValues.ACTION_REGISTER);
                    jsonObject2.addProperty("accountType", channelType);
                    try {
                        new GCDataReportController().dataLogin(jsonObject2);
                    } catch (Exception e) {
                        GCLogUtil.e(FlagValues.LOG_TAG, e);
                        ErrorReporter.report(UrlBuilder.formatException(e));
                    }
                }

                if (returnDataJsonObject.has("age")) {
                    try {
                        // The age is also added to the login order info, which is created as an
                        // empty object when none is set. Any exception is logged and reported.
                        if (ConfigValidator.isEmpty(GCGlobalOrder.getInstance().getLoginOrderInfo())) {
                            GCGlobalOrder.getInstance().setLoginOrderInfo(new JsonObject());
                        }
                        GCGlobalOrder.getInstance().getLoginOrderInfo().addProperty("age", returnDataJsonObject.get("age").getAsInt());
                    } catch (Exception e) {
                        GCLogUtil.e(FlagValues.LOG_TAG, e);
                        ErrorReporter.report(UrlBuilder.formatException(e));
                    }
                }

                // Call to return the result.
                GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Follows the same prompt rules as the rejection branch, read from the
                        // returned data: an optional loginDisableMsg text and an optional
                        // promptMode that defaults to NoMsg.
                        String message = "";

                        if (returnDataJsonObject.has("loginDisableMsg")) {
                            try {
                                message = returnDataJsonObject.get("loginDisableMsg").getAsString();
                            } catch (Exception e) {
                                message = ConfigStrings.getInstance().getValue(ConfigKeys.MSG_LOGIN_DISABLE_DEFAULT);
                                e.printStackTrace();
                            }
                        }

                        String promptMode = "NoMsg";

                        if (returnDataJsonObject.has("promptMode")) {

                            promptMode = returnDataJsonObject.get("promptMode").getAsString();
                        }

                        // The success text is the server's msg under ApiCodes.SUCCESS, with the
                        // returned account data attached.
                        final String successMessage = UrlBuilder.buildResultWithData(
                                ApiCodes.SUCCESS,
                                dataJson.get("msg").getAsString(),
                                returnDataJsonObject);

                        if ("Dialog".equals(promptMode)) {

                            // The dialog is not cancelable, so onSuccess waits until the player
                            // taps OK; in Toast and NoMsg modes it runs at once.
                            new AlertDialog.Builder(GCGlobalConfig.getInstance().getActivityContext())
                                    .setTitle(ConfigStrings.getInstance().getValue(ConfigKeys.MSG_DIALOG_TITLE))
                                    .setMessage(message)
                                    .setCancelable(false)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            interfaceCallback.onSuccess(successMessage);
                                        }
                                    })
                                    .create()
                                    .show();
                        } else if ("Toast".equals(promptMode)) {

                            Toast.makeText(GCGlobalConfig.getInstance().getActivityContext(),
                                    message,
                                    Toast.LENGTH_LONG).show();

                            interfaceCallback.onSuccess(successMessage);
                        } else {

                            interfaceCallback.onSuccess(successMessage);
                        }

                        // The bind-success event is sent as soon as the prompt is set up, before
                        // any OK tap.
                        JsonObject jObject = new JsonObject();
                        jObject.addProperty("eventValue01", FlagValues.EVENT_BIND_ACCOUNT_RESULT);
                        jObject.addProperty("eventValue02", FlagValues.EVENT_RESULT_SUCCESS);
                        GcFramework.getInstance().sdkDataEvent(FlagValues.EVENT_ID_LOGIN, "0", jObject.toString(), 0, 0);


                    }
                });

            }

            @Override
            public void onFailed(final String errorString) {

                // Ended loading
                LoadingManager.getInstance().dismiss(GCGlobalConfig.getInstance().getActivityContext());

                // A request failure passes errorString to the game unchanged, with no result code
                // wrapped around it.
                GCLogUtil.e(FlagValues.LOG_TAG, errorString);


                GCGlobalConfig.getInstance().getActivityContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        interfaceCallback.onFailed(errorString);

                        JsonObject jObject = new JsonObject();
                        jObject.addProperty("eventValue01", FlagValues.EVENT_BIND_ACCOUNT_RESULT);
                        jObject.addProperty("eventValue02", FlagValues.EVENT_RESULT_FAILED);
                        GcFramework.getInstance().sdkDataEvent(FlagValues.EVENT_ID_LOGIN, "0", jObject.toString(), 0, 0);
                    }
                });
            }
        });

    }
}
