package com.netease.pushclient;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.push.utils.NotifyMessage;

import java.util.List;

/**
 * Stand-in for the push SDK's receiver. A push broadcast (ACTION_MESSAGE, NotifyMessage extras)
 * becomes a notification whose tap opens the app's launcher with the same extras; while the app is
 * in front it is shown only when the game asked for it. ACTION_NEW_DEVID hands on a new device id.
 */
public class PushClientReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "com.netease.pushclient.MESSAGE";
    public static final String ACTION_NEW_DEVID = "com.netease.pushclient.NEW_DEVID";
    public static final String EXTRA_DEVID = "devid";
    private static final String CHANNEL = "ngpush";
    private static int sNotifyId = 0;
    private boolean forceShowMsgOnFront = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_MESSAGE.equals(intent.getAction())) {
            NotifyMessage message = NotifyMessage.getFrom(intent);
            if (message != null) {
                onReceiveNotifyMessage(context, message);
            }
        } else if (ACTION_NEW_DEVID.equals(intent.getAction())) {
            onGetNewDevId(context, intent.getStringExtra(EXTRA_DEVID));
        }
    }

    public void onReceiveNotifyMessage(Context context, NotifyMessage message) {
        if (!forceShowMsgOnFront && isOnFront(context)) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT));
        Intent tap = message.putTo(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        int id = ++sNotifyId;
        Notification notification = new Notification.Builder(context, CHANNEL)
                .setSmallIcon(message.getIcon())
                .setContentTitle(message.getTitle())
                .setContentText(message.getMsg())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, tap,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
        manager.notify(id, notification);
    }

    public void onGetNewDevId(Context context, String devId) {
    }

    public void setForceShowMsgOnFront(boolean force) {
        forceShowMsgOnFront = force;
    }

    private static boolean isOnFront(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo p : processes) {
                if (p.processName.equals(context.getPackageName())) {
                    return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }
}
