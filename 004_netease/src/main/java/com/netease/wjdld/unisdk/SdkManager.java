/*
 * Connects UniSDK's channel object (SdkMgr) with the game's Lua code. init registers a listener
 * for each channel report. Each listener packs the report into JSON escaped by
 * JsonUtil.toSlashString and passes it to callLua, which queues nativeCallLua on the GL thread.
 * ntInit is called last, and its completion reaches Lua as cb_sdk_init_finish. All other public
 * methods forward straight to SdkMgr.getInst(), the channel init built, except the three empty
 * hooks at the end. Login, logout, order and exit results arrive later through those listeners
 * rather than as return values.
 */
package com.netease.wjdld.unisdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.netease.common.Const;
import com.netease.ntunisdk.base.OnExitListener;
import com.netease.ntunisdk.base.OnExtendFuncListener;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OnLoginDoneListener;
import com.netease.ntunisdk.base.OnLogoutDoneListener;
import com.netease.ntunisdk.base.OnOrderCheckListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.util.JsonUtil;
import com.netease.wjdld.AppActivity;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * The game's side of UniSDK. init builds the channel (SdkMgr), sets the listeners that pass what
 * the channel reports on to Lua, and starts the channel's init; the activity's lifecycle is handed
 * on to the channel. Lua calls the static entry points below; results come back as Lua callbacks.
 */
public class SdkManager {
    private static final String TAG = "SdkManager";

    // Lua callbacks
    public static final String cb_sdk_init_finish = "cb_sdk_init_finish";
    /**
     * Each string is the Lua function name handed to nativeCallLua, so changing one changes which
     * Lua function is called. Extended-function results use Const.cb_extend_func instead.
     */
    public static final String cb_sdk_login_done = "cb_sdk_login_done";
    public static final String cb_sdk_logout_done = "cb_sdk_logout_done";
    public static final String cb_sdk_order_check_done = "cb_sdk_order_check_done";
    public static final String cb_sdk_exit = "cb_sdk_exit";

    public static void init(Activity activity) {
        // SdkMgr.init comes before getInst, and the listeners are set before ntInit so that
        // reports during init already have a receiver.
        SdkMgr.init(activity);
        SdkBase sdk = SdkMgr.getInst();
        sdk.setLoginListener(new OnLoginDoneListener() {
            @Override
            public void loginDone(int code) {
                JsonUtil json = new JsonUtil();
                json.put("code", code);
                // uid and session are read from the channel when the callback fires. A null value
                // is left out of the JSON, since org.json drops a key put with null.
                json.put("uid", getLoginUid());
                json.put("session", getLoginSession());
                callLua(cb_sdk_login_done, json.toSlashString());
            }
        });
        sdk.setLogoutListener(new OnLogoutDoneListener() {
            @Override
            public void logoutDone(int code) {
                JsonUtil json = new JsonUtil();
                json.put("code", code);
                callLua(cb_sdk_logout_done, json.toSlashString());
            }
        });
        sdk.setOrderListener(new OnOrderCheckListener() {
            @Override
            public void orderCheckDone(OrderInfo orderInfo) {
                JsonUtil json = new JsonUtil();
                json.put("orderId", orderInfo.getOrderId());
                json.put("status", orderInfo.getOrderStatus());
                callLua(cb_sdk_order_check_done, json.toSlashString());
            }
        });
        sdk.setExitListener(new OnExitListener() {
            @Override
            public void exitApp() {
                // An empty JsonUtil gives "{}", which has nothing to escape, so Lua gets exactly
                // "{}".
                callLua(cb_sdk_exit, new JsonUtil().toSlashString());
            }
        });
        sdk.setExtendFuncListener(new OnExtendFuncListener() {
            @Override
            public void extendFuncCall(String json) {
                // The channel's JSON is not parsed: its backslashes and quotes are escaped and it
                // is passed on as text.
                callLua(Const.cb_extend_func, JsonUtil.toSlashString(json));
            }
        });
        // Init runs last; its code, e.g. 0, reaches Lua as {\"code\":0}.
        sdk.ntInit(new OnFinishInitListener() {
            @Override
            public void finishInit(int code) {
                Log.d(TAG, "finishInit " + code);
                JsonUtil json = new JsonUtil();
                json.put("code", code);
                callLua(cb_sdk_init_finish, json.toSlashString());
            }
        });
    }

    /** Lua runs on the GL thread, so every callback is queued there. */
    private static void callLua(final String funcName, final String param) {
        // queueEvent defers the call to the GL thread, so Lua sees callbacks in the order they
        // were queued, not while the listener is still running.
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                AppActivity.nativeCallLua(funcName, param);
            }
        });
    }

    // Lua entry points
    public static void login() {
        // The outcome arrives later as cb_sdk_login_done through the login listener set in init.
        SdkMgr.getInst().ntLogin();
    }

    public static void logout() {
        SdkMgr.getInst().ntLogout();
    }

    public static void checkOrder(String orderId, String productName, float price, int count, String orderDesc) {
        // The order is built from Lua's arguments; its check result comes back as
        // cb_sdk_order_check_done with orderId and status.
        SdkMgr.getInst().ntCheckOrder(new OrderInfo(orderId, productName, price, count, orderDesc));
    }

    /** The USERINFO_* properties set before are what the channel reports. */
    public static void setPropStr(String key, String value) {
        SdkMgr.getInst().setPropStr(key, value);
    }

    public static void upLoadUserInfo() {
        SdkMgr.getInst().ntUpLoadUserInfo();
    }

    /** True when the channel shows its own exit view; its answer comes as cb_sdk_exit. */
    public static boolean openExitView() {
        return SdkMgr.getInst().ntOpenExitView();
    }

    public static void extendFunc(String json) {
        SdkMgr.getInst().ntExtendFunc(json);
    }

    public static String getLoginUid() {
        return SdkMgr.getInst().getLoginUid();
    }

    public static String getLoginSession() {
        return SdkMgr.getInst().getLoginSession();
    }

    // the activity's lifecycle
    public static void onStart() {
        SdkMgr.getInst().sdkOnStart();
    }

    public static void onRestart() {
        SdkMgr.getInst().sdkOnRestart();
    }

    public static void onResume() {
        SdkMgr.getInst().sdkOnResume();
    }

    public static void onPause() {
        SdkMgr.getInst().sdkOnPause();
    }

    public static void onStop() {
        SdkMgr.getInst().sdkOnStop();
    }

    public static void onDestroy() {
        // Destroy is forwarded as the channel's exit, not as an sdkOn* call like the other
        // lifecycle steps.
        SdkMgr.getInst().exit();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded unchanged, so the channel receives results for every request code, not only
        // its own.
        SdkMgr.getInst().sdkOnActivityResult(requestCode, resultCode, data);
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        SdkMgr.getInst().sdkOnWindowFocusChanged(hasFocus);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        SdkMgr.getInst().sdkOnConfigurationChanged(newConfig);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SdkMgr.getInst().sdkOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** The channel keeps no state of its own in the activity's intent or saved state. */
    public static void onNewIntent(Intent intent) {
    }

    public static void onSaveInstanceState(Bundle outState) {
    }

    /** The exit view is Lua's to open (openExitView). */
    public static void onBackPressed() {
    }
}
