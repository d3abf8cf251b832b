/*
 * Broadcast receiver for the messaging SDK that supplies Wangyi_Platform's game key as the app id.
 * It takes no extra action after the SDK starts.
 */
package com.symeto.hwpxz.jh.cloudgame.yxapi;

import android.content.Context;

import com.dralato.release.platform.Wangyi_Platform;

import im.yixin.open.sdk.api.YXAPIBaseBroadcastReceiver;
import im.yixin.open.sdk.channel.YXMessageProtocol;

public class AppRegister extends YXAPIBaseBroadcastReceiver {
    @Override
    protected String getAppId(Context context) {
        return Wangyi_Platform.sGameKey;
    }

    @Override
    protected void onAfterYixinStart(YXMessageProtocol protocol) {
    }
}
