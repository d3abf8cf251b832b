/*
 * Hosts two activities whose windows let touches pass through to the window behind.
 * GCSplashActivity shows a splash and coordinates it with SDK initialization through static state.
 * The splash's onFinished and onInitFinished can finish in either order, and whichever runs second
 * finishes the activity and delivers the stored result to the callback. If the config marks login
 * as disabled, a dialog (or, if that throws, a toast) shows the config message instead and no
 * callback fires. notifyInitResult applies the same rule when no splash is showing.
 * PermissionActivity drives the runtime permission request held by GCPermissionUtil.instance and
 * finishes after the result, a rationale, or a touch.
 */
package com.bradaza.gcframework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.bradaza.gcframework.callback.GCInterfaceCallback;
import com.bradaza.gcframework.config.ConfigStrings;
import com.bradaza.gcframework.config.ConfigKeys;
import com.bradaza.gcframework.config.FlagValues;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.helper.GcSplashHelper;
import com.bradaza.gcframework.utils.GCLogUtil;
import com.bradaza.gcframework.utils.GCPermissionUtil;

public class GCActivity{

    /**
     * Static fields carry the init result between onInitFinished and the splash callback, which
     * run at different times.
     */
    public static class GCSplashActivity extends Activity {
        /**
         * Set in onCreate and used by onInitFinished to build the dialog or finish the splash.
         */
        public static GCSplashActivity instance;
        private static boolean initSuccess;
        private static String initMessage;
        private static GCInterfaceCallback initCallback;
        /**
         * Becomes true only when the splash completes; onInitFinished reads it to decide whether
         * to deliver immediately.
         */
        private static boolean splashFinished = false;
        /**
         * The init runnables read this to choose between onInitFinished and notifyInitResult.
         */
        public static boolean splashShowing = false;

        public static void start(Context context) {
            Intent intent = new Intent(context, GCSplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            GCLogUtil.log("GCSplashActivity start");
        }

        @Override
        protected void onCreate(@Nullable Bundle savedInstanceState) {
            // Because of NOT_TOUCHABLE, the splash window does not take touches; they go to the
            // window beneath it.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            super.onCreate(savedInstanceState);
            GCLogUtil.log("GCSplashActivity onCreate");
            instance = this;
            splashShowing = true;
            GcSplashHelper.getInstance().show(this, new GcSplashHelper.GcSplashCompleteCallback() {
                @Override
                public void onFinished() {
                    // Delivers only if the global init status is already true, meaning init
                    // reported first; otherwise onInitFinished delivers later.
                    GCLogUtil.log("splash onfinish" + GCGlobalConfig.getInstance().getIsInitStatus());
                    splashFinished = true;
                    if (GCGlobalConfig.getInstance().getIsInitStatus()) {
                        // With login disabled the splash stays open, and the dialog cannot be
                        // cancelled or closed by its button, so the app is blocked here.
                        if (FlagValues.LOGIN_DISABLED.equals(GCGlobalConfig.getInstance().getGCSdkConfigBean().getEnableLogin())) {
                            try {
                                AlertDialog dialog = new AlertDialog.Builder(instance)
                                        .setTitle(ConfigStrings.getInstance().getValue(ConfigKeys.DIALOG_TITLE))
                                        .setMessage(GCGlobalConfig.getInstance().getGCSdkConfigBean().getLoginDisableMsg())
                                        .setCancelable(false)
                                        .setPositiveButton(android.R.string.ok, null)
                                        .create();
                                dialog.show();
                                // 替换点击监听，使确定按钮不关闭对话框
                                if (dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
                                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    });
                                }
                            } catch (Exception x) {
                                // The toast is a fallback when building or showing the dialog
                                // throws, for example if instance is unusable.
                                Toast.makeText(instance, GCGlobalConfig.getInstance().getGCSdkConfigBean().getLoginDisableMsg(), Toast.LENGTH_LONG).show();
                            }

                        } else {
                            // The splash closes before the callback runs, so the game is not left
                            // under it.
                            finish();
                            // Both stay null if init has not reported; in that case nothing is
                            // delivered here.
                            if (initCallback != null && initMessage != null) {
                                GCGlobalConfig.getInstance().setIsInitStatus(true);
                                if (initSuccess) {
                                    initCallback.onSuccess(initMessage);
                                } else {
                                    initCallback.onFailed(initMessage);
                                }
                            }
                        }
                    }
                }
            });
        }

        @Override
        protected void onDestroy() {
            // Lets the splash helper free what show() set up.
            GcSplashHelper.getInstance().release();
            super.onDestroy();
        }

        // 闪屏显示期间初始化完成：保存结果，闪屏已结束时立即回调
        public static void onInitFinished(boolean success, String message, GCInterfaceCallback callback) {
            GCLogUtil.log("init onfinish" + splashFinished);
            initSuccess = success;
            initMessage = message;
            initCallback = callback;
            if (splashFinished) {
                // Same blocking dialog as in onCreate, built on the static instance.
                if (FlagValues.LOGIN_DISABLED.equals(GCGlobalConfig.getInstance().getGCSdkConfigBean().getEnableLogin())) {
                    try {
                        AlertDialog dialog = new AlertDialog.Builder(instance)
                                .setTitle(ConfigStrings.getInstance().getValue(ConfigKeys.DIALOG_TITLE))
                                .setMessage(GCGlobalConfig.getInstance().getGCSdkConfigBean().getLoginDisableMsg())
                                .setCancelable(false)
                                .setPositiveButton(android.R.string.ok, null)
                                .create();
                        dialog.show();
                        if (dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                        }
                    } catch (Exception x) {
                        Toast.makeText(instance, GCGlobalConfig.getInstance().getGCSdkConfigBean().getLoginDisableMsg(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A failure to finish is only printed; the callback is still delivered.
                    try {
                        instance.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Set before the callback so code running inside it sees init as done.
                    GCGlobalConfig.getInstance().setIsInitStatus(true);
                    if (initSuccess) {
                        initCallback.onSuccess(initMessage);
                    } else {
                        initCallback.onFailed(initMessage);
                    }
                }
            }

        }

        // 未显示闪屏时直接回调初始化结果
        public static void notifyInitResult(Activity activity, boolean success, String message, GCInterfaceCallback callback) {
            GCLogUtil.log("onFinishNoShowing");
            if (FlagValues.LOGIN_DISABLED.equals(GCGlobalConfig.getInstance().getGCSdkConfigBean().getEnableLogin())) {
                try {
                    AlertDialog dialog = new AlertDialog.Builder(activity)
                            .setTitle(ConfigStrings.getInstance().getValue(ConfigKeys.DIALOG_TITLE))
                            .setMessage(GCGlobalConfig.getInstance().getGCSdkConfigBean().getLoginDisableMsg())
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, null)
                            .create();
                    dialog.show();
                    if (dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                    }
                } catch (Exception x) {
                    Toast.makeText(activity, GCGlobalConfig.getInstance().getGCSdkConfigBean().getLoginDisableMsg(), Toast.LENGTH_LONG).show();
                }
            } else {
                // Unlike onInitFinished, this does not store the values; the callback receives
                // them directly.
                GCGlobalConfig.getInstance().setIsInitStatus(true);
                if (success) {
                    callback.onSuccess(message);
                } else {
                    callback.onFailed(message);
                }
            }


        }
    }

    /**
     * Limited to API 23+ because Activity.requestPermissions exists only from that level.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static class PermissionActivity extends Activity {
        public static void start(Context context) {
            GCLogUtil.log("gcpermission permissionactivity start");
            Intent intent = new Intent(context, PermissionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        @Override
        protected void onCreate(@Nullable Bundle savedInstanceState) {
            GCLogUtil.log("gcpermission permissionactivity oncreate");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            super.onCreate(savedInstanceState);
            // With no GCPermissionUtil there is nothing to request, so the activity closes at
            // once.
            if (GCPermissionUtil.instance == null) {
                Log.e("GCPermissionUtil", "request permissions failed");
                finish();
            } else {
                GCLogUtil.log("aaaaaaaaaaaaa");
                // Optional hook that gives the owner this activity before any request is made.
                if(GCPermissionUtil.instance.activityCallback != null){
                    GCPermissionUtil.instance.activityCallback.onActivityCreate(this);
                }
                // When a rationale is shown, the activity closes without requesting.
                if (GCPermissionUtil.instance.showRationale(this)) {
                    finish();
                } else {
                    GCLogUtil.log("bbbbbbbbbbbbbbbbbb");
                    // If the list is null, neither branch finishes, so the activity stays open
                    // until touched.
                    if (GCPermissionUtil.instance.permissionsRequest != null) {
                        int size = GCPermissionUtil.instance.permissionsRequest.size();
                        // An empty list has nothing to request, so the activity closes.
                        if (size <= 0) {
                            finish();
                        } else {
                            GCLogUtil.log("gcpermission requestPermission dialog");
                            // Request code 1 is never checked; the result handler accepts any
                            // code.
                            requestPermissions(GCPermissionUtil.instance.permissionsRequest.toArray(new String[size]), 1);
                        }
                    }
                }
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // The arrays are ignored; GCPermissionUtil reads the outcome itself. This assumes
            // instance is still non-null, as onCreate found it.
            GCPermissionUtil.instance.onRequestPermissionsResult(this);
            finish();
        }

        // 任意触摸即关闭
        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            finish();
            // Returning true consumes the event, so no view receives it.
            return true;
        }
    }

}
