/*
 * Broadcast receiver for the Yixin open SDK that supplies the app id through getAppId and takes no
 * action after Yixin starts.
 */
package com.netease.chengduqipai.yixin.yxapi;

import android.content.Context;

import im.yixin.open.sdk.api.YXAPIBaseBroadcastReceiver;
import im.yixin.open.sdk.channel.YXMessageProtocol;

public class AppRegister extends YXAPIBaseBroadcastReceiver {

    private static final String SDK_VERSION = "5.3.0";

    @Override
    protected String getAppId(Context context) {
        String appId = "";
        return appId;
    }

    @Override
    protected void onAfterYixinStart(YXMessageProtocol protocol) {
    }

}
