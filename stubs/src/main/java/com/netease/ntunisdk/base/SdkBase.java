package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the UniSDK base that every channel class extends. It keeps the property map and the
 * login state; the game calls the nt* entry points, which run the channel's hooks, and the channel
 * reports back through the *Done methods, which reach the listeners the game set.
 */
public abstract class SdkBase {
    private static final String TAG = "UniSDK Base";
    private static final String CLIENT_LOG = "unisdk_client.log";

    protected Context myCtx;
    private final Map<String, String> props = new HashMap<>();
    private final Map<String, String> jfPayMap = new HashMap<>();
    private int loginStat = 0;
    private OnLoginDoneListener loginListener;
    private OnLogoutDoneListener logoutListener;
    private OnOrderCheckListener orderListener;
    private OnExitListener exitListener;
    private OnExtendFuncListener extendFuncListener;

    public SdkBase(Context ctx) {
        myCtx = ctx;
    }

    // the channel's hooks
    public abstract void init(OnFinishInitListener listener);

    public abstract void login();

    public abstract void logout();

    public abstract void checkOrder(OrderInfo orderInfo);

    public abstract boolean openExitView();

    public abstract void openManager();

    public abstract void upLoadUserInfo();

    public abstract void extendFunc(String json);

    public abstract String getLoginSession();

    public abstract String getLoginUid();

    public abstract String getSDKVersion();

    public abstract String getUniSDKVersion();

    public abstract void setFloatBtnVisible(boolean visible);

    public abstract String getChannel();

    public void sdkOnStart() {
    }

    public void sdkOnRestart() {
    }

    public void sdkOnResume() {
    }

    public void sdkOnPause() {
    }

    public void sdkOnStop() {
    }

    public void sdkOnConfigurationChanged(Configuration newConfig) {
    }

    public void sdkOnWindowFocusChanged(boolean hasFocus) {
    }

    public void sdkOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** The host is closing: the user's state goes. */
    public void exit() {
        UniSdkUtils.d(TAG, "exit");
        resetCommonProp();
    }

    // the game's entry points
    public void ntInit(OnFinishInitListener listener) {
        UniSdkUtils.d(TAG, "ntInit, channel " + getChannel() + " " + getSDKVersion());
        init(listener);
    }

    public void ntLogin() {
        login();
    }

    public void ntLogout() {
        logout();
    }

    public void ntCheckOrder(OrderInfo orderInfo) {
        checkOrder(orderInfo);
    }

    public void ntUpLoadUserInfo() {
        upLoadUserInfo();
    }

    public boolean ntOpenExitView() {
        return openExitView();
    }

    public void ntExtendFunc(String json) {
        extendFunc(json);
    }

    public void setLoginListener(OnLoginDoneListener listener) {
        loginListener = listener;
    }

    public void setLogoutListener(OnLogoutDoneListener listener) {
        logoutListener = listener;
    }

    public void setOrderListener(OnOrderCheckListener listener) {
        orderListener = listener;
    }

    public void setExitListener(OnExitListener listener) {
        exitListener = listener;
    }

    public void setExtendFuncListener(OnExtendFuncListener listener) {
        extendFuncListener = listener;
    }

    // the channel's reports
    public void loginDone(int code) {
        UniSdkUtils.d(TAG, "loginDone " + code);
        if (loginListener != null) {
            loginListener.loginDone(code);
        }
    }

    public void logoutDone(int code) {
        UniSdkUtils.d(TAG, "logoutDone " + code);
        if (logoutListener != null) {
            logoutListener.logoutDone(code);
        }
    }

    public void checkOrderDone(OrderInfo orderInfo) {
        UniSdkUtils.d(TAG, "checkOrderDone " + orderInfo.getOrderId() + " " + orderInfo.getOrderStatus());
        if (orderListener != null) {
            orderListener.orderCheckDone(orderInfo);
        }
    }

    public void exitDone() {
        UniSdkUtils.d(TAG, "exitDone");
        if (exitListener != null) {
            exitListener.exitApp();
        }
    }

    public void extendFuncCall(String json) {
        UniSdkUtils.d(TAG, "extendFuncCall " + json);
        if (extendFuncListener != null) {
            extendFuncListener.extendFuncCall(json);
        }
    }

    public void setLoginStat(int stat) {
        loginStat = stat;
    }

    public boolean hasLogin() {
        return loginStat == 1;
    }

    /** Forgets the logged-in user: session, uid, role info and the login state. */
    public void resetCommonProp() {
        Iterator<String> keys = props.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key.equals("UIN") || key.equals("SESSION") || key.startsWith("USERINFO_")) {
                keys.remove();
            }
        }
        loginStat = 0;
    }

    public void setPropStr(String key, String value) {
        props.put(key, value);
    }

    public String getPropStr(String key) {
        return props.get(key);
    }

    public String getPropStr(String key, String defaultValue) {
        String value = props.get(key);
        return value == null ? defaultValue : value;
    }

    public void setPropInt(String key, int value) {
        props.put(key, String.valueOf(value));
    }

    public int getPropInt(String key, int defaultValue) {
        try {
            return Integer.parseInt(props.get(key));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** Parameters sent with every pay request; with toProps they are also readable as properties. */
    public void setJFPayMap(String key, String value, boolean toProps) {
        jfPayMap.put(key, value);
        if (toProps) {
            props.put(key, value);
        }
    }

    /** Appends a failure record (channel, order, what the channel said) to the client log file. */
    public void saveClientLog(OrderInfo orderInfo, String extraJson) {
        String line = getChannel() + " " + (orderInfo == null ? "-" : orderInfo.getOrderId()) + " " + extraJson + "\n";
        UniSdkUtils.d(TAG, "saveClientLog " + line.trim());
        try (FileOutputStream out = new FileOutputStream(new File(myCtx.getFilesDir(), CLIENT_LOG), true)) {
            out.write(line.getBytes("UTF-8"));
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "saveClientLog failed: " + e);
        }
    }
}
