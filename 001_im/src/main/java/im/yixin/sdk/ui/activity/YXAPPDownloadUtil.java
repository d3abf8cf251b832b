/*
 * Downloads an app installer from a host Activity and shows its progress in a custom status-bar
 * notification with id 1. downLoadApp needs storage permission and enabled notifications; without
 * either it requests the permission or opens a settings screen, then returns. Otherwise it builds
 * the notification, registers this object as a DownloadManager observer and acts on the saved
 * download state. Progress callbacks go through a main-looper Handler that redraws the progress
 * bar, and state callbacks unregister the observer and install the APK on completion. initNotify
 * must run before any callback arrives, because it sets nm, notification and views.
 */
package im.yixin.sdk.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.gson.Gson;

import im.yixin.sdk.base.utils.ResourceUtils;
import im.yixin.sdk.base.utils.SessionUtils;
import im.yixin.sdk.base.utils.ToastUtils;
import im.yixin.sdk.base.utils.YileUtil;
import im.yixin.sdk.services.bean.DownloadInfo;
import im.yixin.sdk.services.bean.InitBean;
import im.yixin.sdk.services.manager.DownloadManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class YXAPPDownloadUtil implements DownloadManager.DownloadObserver {
    private Activity mContext;
    private Gson gson = new Gson();
    private RemoteViews views;
    private NotificationManager nm;
    private Notification notification;
    private Handler handler;

    public YXAPPDownloadUtil(Activity mContext) {
        this.mContext = mContext;
        // The Handler is bound to the main looper, so RemoteViews and NotificationManager are only
        // touched on the main thread, whatever thread onDownloadProgressChanged is called on.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                DownloadInfo downloadInfo = (DownloadInfo) msg.obj;
                int size = 0;
                try {
                    // DownloadInfo.size is a string. If parsing fails, size stays 0, so the
                    // progress bar gets max 0 and the completion test below matches when
                    // currentPosition is 0.
                    size = Integer.parseInt(downloadInfo.size);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The notification is removed and no update is drawn once the state is 4 or the
                // position reaches the full size. For example, size "1048576" with currentPosition
                // 1048576 cancels it.
                if (downloadInfo.currentState == 4 || size == downloadInfo.currentPosition) {
                    nm.cancel(1);
                    return;
                }
                views.setTextViewText(ResourceUtils.getId(mContext, "yixin_tvProcess"), String.format("当前更新：%s", DownloadManager.getInstance().getTextPress(downloadInfo.currentPosition, downloadInfo.size)));
                // The bar's maximum is the parsed byte size and its progress is currentPosition,
                // drawn as a determinate bar.
                views.setProgressBar(ResourceUtils.getId(mContext, "yixin_pbDownload"), size, downloadInfo.currentPosition, false);
                notification.contentView = views;
                // Notifying again under the same id 1 replaces the notification posted by
                // initNotify rather than adding a second one.
                nm.notify(1, notification);
            }
        };
    }

    /**
     * 下载APP
     **/
    public void downLoadApp() {
        // This is evaluated before the storage check, and on API 24+ it also assigns nm as a side
        // effect.
        boolean enabled = isNotificationEnabled(mContext);
        // Without storage permission it only asks for it (request code 0) and returns. Nothing
        // here resumes the download after the grant, so downLoadApp has to be called again.
        if (!YileUtil.checkPemission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (Build.VERSION.SDK_INT >= 23) {
                mContext.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            } else {
                ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            }
            return;
        }
        if (!enabled) {
            ToastUtils.show("请开启通知权限", mContext);
            try {
                Intent localIntent = new Intent();
                localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // API 26+ opens the app notification settings with the standard package extra, and
                // 21–25 use the same action with app_package and app_uid extras. API 19 and the
                // 9–18 and 20 range open the app details page instead.
                if (Build.VERSION.SDK_INT >= 26) {
                    localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    localIntent.putExtra("android.provider.extra.APP_PACKAGE", mContext.getPackageName());
                    mContext.startActivity(localIntent);
                } else if (Build.VERSION.SDK_INT >= 21) {
                    localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    localIntent.putExtra("app_package", mContext.getPackageName());
                    localIntent.putExtra("app_uid", mContext.getApplicationInfo().uid);
                    mContext.startActivity(localIntent);
                } else if (Build.VERSION.SDK_INT == 19) {
                    localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    localIntent.setData(Uri.parse("package:" + mContext.getPackageName()));
                    mContext.startActivity(localIntent);
                } else if (Build.VERSION.SDK_INT >= 9) {
                    localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    localIntent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
                    mContext.startActivity(localIntent);
                } else if (Build.VERSION.SDK_INT <= 8) {
                    localIntent.setAction(Intent.ACTION_VIEW);
                    localIntent.setClassName("com.android.settings",
                            "com.android.setting.InstalledAppDetails");
                    localIntent.putExtra("com.android.settings.ApplicationPkgName", mContext.getPackageName());
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println(" cxx   pushPermission 有问题");
            }
            return;
        }
        // The notification and views are created before this instance is registered, so progress
        // messages never find them null.
        initNotify();
        // Unregistering first means a repeated downLoadApp call re-registers this instance instead
        // of adding it again, as long as unregisterObserver removes an existing entry.
        DownloadManager.getInstance().unregisterObserver(this);
        DownloadManager.getInstance().registerObserver(this);
        InitBean initBean = new InitBean();
        InitBean.Data data = new InitBean.Data();
        data.setDownUrl(SessionUtils.getAppDownloadUrl());
        data.setGameName("yixin_app");
        data.setAppId("yixin.app");
        data.setGamePackageSize("com.yixin.game");
        initBean.setData(data);
        // Saved downloads are keyed by the app id set above. A saved entry whose file has been
        // deleted is reset to state 0, so the switch starts a fresh download.
        DownloadInfo downloadInfo = DownloadManager.getInstance().mSavedDownloadInfo.get(initBean.getData().getAppId());
        if (downloadInfo == null) {
            downloadInfo = DownloadInfo.createFromAppInfo(initBean);
        } else {
            File file = new File(downloadInfo.filePath);
            if (!file.exists()) {
                downloadInfo.currentState = 0;
            }
        }
        // States 0, 3 and 5 start the download, 1 and 2 pause it, 4 installs from the saved file
        // path, and any other value does nothing. For example, a saved state 4 whose file is gone
        // was reset to 0 and starts again.
        switch (downloadInfo.currentState) {//根据当前状态选择不同Action
            case 0:
                DownloadManager.getInstance().startDownload(initBean, mContext);
                break;
            case 1:
                DownloadManager.getInstance().pauseDownload(initBean);//暂停
                break;
            case 2:
                DownloadManager.getInstance().pauseDownload(initBean);
                break;
            case 3:
                DownloadManager.getInstance().startDownload(initBean, mContext);
                break;
            case 4:
                DownloadManager.getInstance().installApk(downloadInfo.filePath, mContext);
                break;
            case 5:
                DownloadManager.getInstance().startDownload(initBean, mContext);
                break;
            default:
                break;
        }


    }

    /**
     * There are three tiers. API 24+ asks NotificationManager directly. API 19–23 calls
     * AppOpsManager.checkOpNoThrow by reflection for the OP_POST_NOTIFICATION op, and any
     * reflection failure counts as disabled. Below 19 notifications are assumed enabled.
     */
    private boolean isNotificationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= 24) {
            nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            return nm.areNotificationsEnabled();
        }
        if (Build.VERSION.SDK_INT >= 19) {
            String CHECK_OP_NO_THROW = "checkOpNoThrow";
            String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            Class appOpsClass = null;
            try {
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE,
                        String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
                int value = (int) opPostNotificationValue.get(Integer.class);
                // Only MODE_ALLOWED counts as enabled; ignored or errored modes return false.
                return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    private void initNotify() {

        if (nm == null) {
            nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // On API 26+ the package name serves as the channel id. The channel with that id is
        // created below before the first notify, and posting to a channel that does not exist yet
        // would not show.
        if (Build.VERSION.SDK_INT >= 26) {
            notification = new Notification.Builder(mContext, mContext.getPackageName())
                    .setOnlyAlertOnce(true).build();
        } else {
            notification = new NotificationCompat.Builder(mContext)
                    .setOnlyAlertOnce(true)
                    .build();
        }
        notification.icon = android.R.drawable.stat_sys_download;
        notification.tickerText = "易信APP 更新";
        notification.when = System.currentTimeMillis();
        // The RemoteViews is kept in a field so the Handler updates the same layout instance and
        // reattaches it on each progress message.
        views = new RemoteViews(mContext.getPackageName(), ResourceUtils.getLayoutId(mContext, "yixin_download_update"));
        notification.contentView = views;
        if (Build.VERSION.SDK_INT >= 26) {
            // IMPORTANCE_LOW keeps the channel silent, and setOnlyAlertOnce above keeps repeated
            // updates from alerting again.
            NotificationChannel channel = new NotificationChannel(mContext.getPackageName(), "yixin_sdk", NotificationManager.IMPORTANCE_LOW);
            nm.createNotificationChannel(channel);
        }
        nm.notify(1, notification);
        ToastUtils.show("app 开始下载", mContext);
    }


    @Override
    public void onDownloadStateChanged(DownloadInfo download) {
        // States 3 and 5 unregister, as a later call to downLoadApp registers again. State 4 drops
        // the notification, unregisters so later callbacks stop reaching this instance, and starts
        // the install.
        if (download.currentState == 3 || download.currentState == 5) {
            DownloadManager.getInstance().unregisterObserver(this);
        }
        if (download.currentState == 4) {
            Log.d("YxSdk", String.format("yixin app download complete param = %s", gson.toJson(download)));
            // nm is assumed non-null here because initNotify ran in downLoadApp before this
            // instance was registered.
            nm.cancel(1);
            DownloadManager.getInstance().unregisterObserver(this);
            DownloadManager.getInstance().installApk(download.filePath, mContext);
        }
    }

    @Override
    public void onDownloadProgressChanged(final DownloadInfo downloadInfo) {
        Log.d("YxSdk", String.format("yixin app downloadind param = %s", gson.toJson(downloadInfo)));
        // Message.obtain reuses a pooled message. The Handler casts obj back to DownloadInfo, so
        // only DownloadInfo may be placed here.
        Message message = Message.obtain();
        message.obj = downloadInfo;
        handler.sendMessage(message);
    }
}
