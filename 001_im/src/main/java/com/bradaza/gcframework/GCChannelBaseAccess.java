package com.bradaza.gcframework;

import android.app.Activity;
import android.content.Intent;

import com.bradaza.gcframework.callback.GCChannelCallback;
import com.bradaza.gcframework.callback.GCChannelLoginCallback;
import com.bradaza.gcframework.callback.GCChannelLogoutCalback;
import com.bradaza.gcframework.callback.GCChannelPayCallback;

/**
 * One channel SDK as the framework sees it. A channel's class is named in the channel config and
 * loaded at init; the lifecycle methods do nothing here, so a channel overrides only those it
 * needs.
 */
public abstract class GCChannelBaseAccess {
    /**
     * The channel's results to the framework: code (a number, int or string) and message.
     */
    public static final String RETURN_MSG = "{\"code\":%s,\"message\":\"%s\"}";
    public static final String CHANNEL_LOG_TAG = "GCChannel";

    public abstract void channelInit(Activity context, String gcmetaData, GCChannelCallback gcChannelCallback);

    public abstract void channelLogin(Activity context, GCChannelLoginCallback gcChannelLoginCallback);

    public abstract void channelSubmitExtendData(String type, String data);

    public abstract void channelPayment(Activity context, String gcOrderId, String callbackUrl, String payType, int payMoney, String productName, String productId, String extraData, GCChannelPayCallback gcChannelPayCallback);

    public abstract void channelLogout(Activity context, GCChannelLogoutCalback gcChannelLogoutCallback);

    public abstract void channelExit(Activity context, GCChannelLogoutCalback gcChannelExitCalback);

    public abstract void channelSetFloatLogoutCallback(GCChannelLogoutCalback gcChannelLogoutCalback);

    public abstract String getChannelType();

    /**
     * A channel without an account switch in its float menu keeps this.
     */
    public void channelSetFloatAccountChangeCallback(GCChannelLoginCallback gcChannelLoginCallback) {
    }

    public void onCreate(Activity context) {
    }

    public void onStart(Activity context) {
    }

    public void onRestart(Activity context) {
    }

    public void onResume(Activity context) {
    }

    public void onPause(Activity context) {
    }

    public void onStop(Activity context) {
    }

    public void onDestroy(Activity context) {
    }

    public void onNewIntent(Activity context, Intent intent) {
    }

    public void onRequestPermissionsResult(Activity act, int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
    }
}
