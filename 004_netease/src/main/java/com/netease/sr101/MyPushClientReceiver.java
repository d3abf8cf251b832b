/*
 * Customises how push notifications are shown. Each incoming message gets a drawable icon looked
 * up by name and is forced to display even while the app is in front, then the superclass shows
 * it. New device ids are only logged.
 */
package com.netease.sr101;

import android.content.Context;
import android.util.Log;

import com.netease.push.utils.NotifyMessage;
import com.netease.pushclient.PushClientReceiver;

import java.util.Random;

public class MyPushClientReceiver extends PushClientReceiver {
    public static final String TAG = "NGPush_" + MyPushClientReceiver.class.getSimpleName();
    private static final Random random = new Random(System.currentTimeMillis());

    // 功能说明： 收到通知消息时的回调
    // 参数说明: context上下文
    //           notifyMessage 通知消息相关内容
    // 返回值:   无
    @Override
    public void onReceiveNotifyMessage(Context context, NotifyMessage notifyMessage) {
        Log.i(TAG, "onReceiveNotifyMessage");
        Log.d(TAG, "notifyMessage=" + notifyMessage);
        // 设置通知图标，使用drawable中的ic_alarm_on_black_24dp
        int resID = context.getResources().getIdentifier("ic_alarm_on_black_24dp", "drawable", context.getPackageName());
        notifyMessage.setIcon(resID);
        // 设置推送信息在前台时也显示
        setForceShowMsgOnFront(true);
        //调用父类实现的通知弹框功能
        super.onReceiveNotifyMessage(context, notifyMessage);
    }

    // 功能说明：SDK获取设备新的devid成功后的回调函数
    // 参数说明：context 上下文
    //          regid 设备的新的devid
    // 返回值：无
    @Override
    public void onGetNewDevId(Context context, String regid) {
        Log.d(TAG, "onGetNewDevId");
        Log.d(TAG, "regid:" + regid);
    }
}
