/*
 * Connects the game framework's channel calls to the Yixin game SDK (YXSDK), turning SDK results
 * into the framework's callbacks and RETURN_MSG strings. channelInit must run first: it stores the
 * Activity and registers the init, logout and exit callbacks before starting the SDK. Role and
 * server fields saved by channelSubmitExtendData are reused by channelPayment. The isFloat flag
 * and the two stored logout callbacks decide whether a logout result goes to a game-started logout
 * or to a logout begun from the SDK's floating entry. Activity lifecycle and result events are
 * passed on to the SDK's lifecycle monitor.
 */
package com.bradaza.wangyi;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.bradaza.gcframework.GCChannelBaseAccess;
import com.bradaza.gcframework.callback.GCChannelCallback;
import com.bradaza.gcframework.callback.GCChannelLoginCallback;
import com.bradaza.gcframework.callback.GCChannelLogoutCalback;
import com.bradaza.gcframework.callback.GCChannelPayCallback;
import com.bradaza.wangyi.utils.GCChannelLogUtil;

import im.yixin.gamesdk.base.YXSDK;
import im.yixin.gamesdk.base.entity.GamePaymentInfo;
import im.yixin.gamesdk.base.entity.GameRoleInfo;
import im.yixin.gamesdk.base.entity.GameUserInfo;
import im.yixin.gamesdk.base.intef.IAuthMonitor;
import im.yixin.gamesdk.base.intef.IInitMonitor;
import im.yixin.gamesdk.base.intef.IPayMonitor;

import org.json.JSONException;
import org.json.JSONObject;

public class GCChannelAccess extends GCChannelBaseAccess {

    /**
     * Used by channelSubmitExtendData when saving role info; it is null until channelInit has run.
     */
    private Activity mContext;
    /**
     * Starts true and is set false only by channelLogout; each logout result that arrives while it
     * is false sets it back to true, so exactly one result reaches the game's logout callback.
     */
    private boolean isFloat = true;
    private GCChannelLogoutCalback gcChannelLogoutCallback;
    /**
     * Set by channelSetFloatLogoutCallback; it must be set before any logout the game did not
     * start, because such results are sent to it directly.
     */
    private GCChannelLogoutCalback floatLogoutCallback;
    /**
     * Returned by getChannelType.
     */
    private static final String CHANNEL_TYPE = "Wangyi";

    /**
     * The four role and server fields start as empty strings and are replaced by
     * channelSubmitExtendData; channelPayment copies them into each order, so a payment made
     * before any submit sends empty values.
     */
    private String roleId = "";
    private String roleName = "";
    private String gameServerId = "";
    private String gameServerName = "";

    /**
     * 初始化
     *
     * @param context           Activity
     * @param gcChannelCallback GCChannelCallback
     */
    @Override
    public void channelInit(final Activity context, final String gcmetaData, final GCChannelCallback gcChannelCallback) {
        mContext = context;
        // 先添加回调
        YXSDK.get().getInitMonitor().setInitCallback(new IInitMonitor.InitCallback() {
            @Override
            public void onInitSuccess() {
                String initSuccessMsg = String.format(RETURN_MSG, 0, "C: 初始化成功");
                gcChannelCallback.onSuccess(initSuccessMsg);
                // The SDK's onCreate is forwarded only after init succeeds, not when the Activity
                // is created.
                YXSDK.get().getLifecycleMonitor().onCreate(context);
            }

            @Override
            public void onInitFailure(String errorCode, String errorMessage) {
                //初始化失败,游戏需要处理
                String initErrorMsg = String.format(RETURN_MSG, 1, "C: 初始化失败" + errorCode + "_" + errorMessage);
                gcChannelCallback.onFailed(initErrorMsg);
            }
        });
        // 添加注销
        YXSDK.get().getAuthMonitor().setLogoutCallback(new IAuthMonitor.LogoutCallback() {
            @Override
            public void onLogoutSuccess() {
                //浮点注销走浮点回调，否则走主动注销回调
                if (isFloat) {
                    // The floating-entry path does not reset isFloat because it is already true.
                    setLogoutCallback(floatLogoutCallback);
                } else {
                    isFloat = true;
                    setLogoutCallback(gcChannelLogoutCallback);
                }
            }

            @Override
            public void onLogoutFailure(String errorCode, String errorMessage) {
                //退出失败,游戏需要处理
                String errMsg = String.format(RETURN_MSG, 3, "渠道登出：错误" + errorCode + errorMessage);
                // Like a success, a failure goes to the floating-entry callback unless it answers
                // channelLogout.
                if (isFloat) {
                    floatLogoutCallback.onFailed(errMsg);
                } else {
                    isFloat = true;
                    gcChannelLogoutCallback.onFailed(errMsg);
                }
            }
        });
        // An exit the game did not ask for (anti-addiction) ends the game; channelExit replaces this.
        YXSDK.get().getInitMonitor().setSDKExitCallback(new IInitMonitor.SDKExitCallback() {
            @Override
            public void onExitSuccess() {
                context.finish();
            }

            @Override
            public void onExitFailure(String errorCode, String msg) {
            }
        });
        //开始回调，初始化接口
        YXSDK.get().init(context);
    }

    @Override
    public void channelLogin(final Activity context, final GCChannelLoginCallback gcChannelLoginCallback) {
        // Each call registers a new login callback, so only the callback from the latest
        // channelLogin receives results.
        YXSDK.get().getAuthMonitor().setLoginCallback(new IAuthMonitor.LoginCallback() {
            @Override
            public void onLoginSuccess(GameUserInfo gameUserInfo) {
                //用户登录成功
                String token = gameUserInfo.token;
                JSONObject payInfo = new JSONObject();
                try {
                    payInfo.put("gcVersion", "V1");
                } catch (JSONException e) {
                    GCChannelLogUtil.e(e);
                }
                // With the token "abc" this gives {"token":"abc","payInfo":{"gcVersion":"V1"}},
                // which is passed as the third argument of onSuccess.
                String FORMAT_DATA = "{\"token\":\"%s\",\"payInfo\":%s}";
                String errMsg = String.format(FORMAT_DATA, token, payInfo.toString());
                String uid = gameUserInfo.uid;
                String username = gameUserInfo.userName;
                gcChannelLoginCallback.onSuccess(uid, username, errMsg);
            }

            @Override
            public void onLoginCancel() {
                String errMsg = String.format(RETURN_MSG, 2, "C: 登录取消");
                gcChannelLoginCallback.onCancel(errMsg);
            }

            @Override
            public void onLoginFailure(String errorCode, String msg) {
                String errMsg = String.format(RETURN_MSG, 1, "C: 登录失败");
                gcChannelLoginCallback.onFailed(errMsg);
            }
        });
        YXSDK.get().getAuthMonitor().login(context);
    }

    @Override
    public void channelSubmitExtendData(final String type, String data) {
        try {
            // All five keys are required; a missing key makes getString throw, the error is
            // logged, and the fields already assigned above it keep their new values.
            JSONObject jsonObject = new JSONObject(data);
            roleId = jsonObject.getString("roleId");
            roleName = jsonObject.getString("roleName");
            String userLevel = jsonObject.getString("userLevel");
            gameServerId = jsonObject.getString("gameServerId");
            gameServerName = jsonObject.getString("gameServerName");

            GameRoleInfo info = new GameRoleInfo();
            info.gameRoleId = roleId;
            info.gameRoleName = roleName;
            info.gameRoleLevel = userLevel;
            info.serverId = gameServerId;
            info.serverName = gameServerName;

            // Other type values still update the stored role fields but are not uploaded to the
            // SDK.
            if (type.equals("login") || type.equals("levelUp") || type.equals("createRole") || type.equals("exit")) {
                //角色信息上传
                int wyType = 0;
                if (type.equals("createRole")) {
                    wyType = 0;
                } else if (type.equals("login")) {
                    wyType = 1;
                } else if (type.equals("exit")) {
                    wyType = 2;
                } else if (type.equals("levelUp")) {
                    wyType = 3;
                }
                YXSDK.get().getAuthMonitor().saveGameInfo(mContext, info, wyType);
            }
        } catch (JSONException e) {
            GCChannelLogUtil.e(CHANNEL_LOG_TAG, e);
        }
    }

    @Override
    public void channelPayment(final Activity context, final String gcOrderId, String callbackUrl, String payType, int payMoney, String productName, String productId, final String extraData, final GCChannelPayCallback gcChannelPayCallback) {

        // 填写订单信息
        GamePaymentInfo paymentInfo = new GamePaymentInfo();
        paymentInfo.orderId = gcOrderId;
        // The amount is divided by 100.0, so a payMoney of 600 gives a price of 6.0.
        paymentInfo.price = payMoney / 100.0;
        paymentInfo.goodsCount = 1;
        paymentInfo.orderTime = System.currentTimeMillis();
        paymentInfo.goodsName = productName;
        paymentInfo.goodsCode = productId;
        paymentInfo.goodsDesc = productName;
        paymentInfo.serverId = gameServerId;
        paymentInfo.serverName = gameServerName;
        paymentInfo.gameRoleId = roleId;
        paymentInfo.gameRoleName = roleName;

        // A new pay callback is set for each order, so only the latest order's callback receives
        // results.
        YXSDK.get().getPayMonitor().setPayCallback(new IPayMonitor.PayCallback() {
            @Override
            public void onPaySuccess(String orderId,String cpOrderId) {
                //支付成功
                String successMsg = String.format(RETURN_MSG, 0, "C: 支付成功");
                // The framework order id captured by this closure is reported, not the orderId the
                // SDK passes in.
                gcChannelPayCallback.onSuccess(gcOrderId, successMsg);
            }

            @Override
            public void onPayFailure(String cpOrderId, String errorCode, String msg) {
                String errMsg = String.format(RETURN_MSG, 1, "C: 支付失败" + errorCode + msg);
                gcChannelPayCallback.onFailed(errMsg);
            }
        });

        YXSDK.get().getPayMonitor().pay(context, paymentInfo);
    }

    @Override
    public void channelLogout(Activity context, final GCChannelLogoutCalback gcChannelLogoutCallback) {
        this.gcChannelLogoutCallback = gcChannelLogoutCallback;
        // Marks the next logout result as answering this call rather than the floating entry.
        isFloat = false;
        YXSDK.get().getAuthMonitor().logout(context);
    }

    /**
     * 退出游戏 客户端接口
     */
    @Override
    public void channelExit(final Activity context, final GCChannelLogoutCalback gcChannelExitCalback) {
        // This replaces the exit callback set in channelInit, so from now on a successful exit is
        // reported to the game and the Activity is no longer finished here.
        YXSDK.get().getInitMonitor().setSDKExitCallback(new IInitMonitor.SDKExitCallback() {
            @Override
            public void onExitSuccess() {
                String errMsg = String.format(RETURN_MSG, 0, "C: 退出成功");
                gcChannelExitCalback.onSuccess(errMsg);
            }

            @Override
            public void onExitFailure(String errorCode, String msg) {
                String errMsg = String.format(RETURN_MSG, errorCode, "C: 退出取消" + errorCode + msg);
                // A failed exit is reported as a cancel, not as a failure.
                gcChannelExitCalback.onCancel(errMsg);
            }
        });
        YXSDK.get().getInitMonitor().exit(context);
    }

    /**
     * 网易浮点用到的注销回调
     */
    @Override
    public void channelSetFloatLogoutCallback(GCChannelLogoutCalback gcChannelLogoutCalback) {
        this.floatLogoutCallback = gcChannelLogoutCalback;
    }

    /**
     * Activity生命周期
     */
    @Override
    public void onStart(final Activity context) {
        super.onStart(context);
        YXSDK.get().getLifecycleMonitor().onStart(context);
    }

    @Override
    public void onRestart(final Activity context) {
        super.onRestart(context);
        YXSDK.get().getLifecycleMonitor().onRestart(context);
    }

    @Override
    public void onResume(final Activity context) {
        super.onResume(context);
        YXSDK.get().getLifecycleMonitor().onResume(context);
    }

    @Override
    public void onPause(final Activity context) {
        super.onPause(context);
        YXSDK.get().getLifecycleMonitor().onPause(context);
    }

    @Override
    public void onStop(final Activity context) {
        super.onStop(context);
        YXSDK.get().getLifecycleMonitor().onStop(context);
    }

    @Override
    public void onDestroy(final Activity context) {
        // Only the SDK's onDestroy is called here.
        YXSDK.get().getLifecycleMonitor().onDestroy(context);
    }

    @Override
    public void onRequestPermissionsResult(final Activity act, final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(act, requestCode, permissions, grantResults);
        YXSDK.get().getLifecycleMonitor().onRequestPermissionsResult(act, requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(final Activity act, final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(act, requestCode, resultCode, data);
        YXSDK.get().getLifecycleMonitor().onActivityResult(act, requestCode, resultCode, data);
    }

    @Override
    public String getChannelType() {
        return CHANNEL_TYPE;
    }

    /**
     * Sends a success RETURN_MSG with code 0 to whichever logout callback the logout listener
     * chose.
     */
    private void setLogoutCallback(GCChannelLogoutCalback callback) {
        String errMsg = String.format(RETURN_MSG, 0, "C: 注销成功");
        callback.onSuccess(errMsg);
    }

}
