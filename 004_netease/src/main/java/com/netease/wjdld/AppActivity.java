/*
 * Runs the main game activity on top of Cocos2d-x. It loads the native audio and logging libraries
 * and publishes itself as a static singleton for helpers such as ScreenUtil. It forwards
 * lifecycle, result, permission and intent callbacks to the SDK manager and other subsystems.
 * onCreate must set the singleton before initOnCreate, because the helpers started there read
 * getInstance(). It also keeps a static share token, taken on resume from a VIEW intent's query,
 * which the game reads and can reset through getShareToken. Finally, it offers a restart prompt
 * whose only button finishes the activity.
 */
package com.netease.wjdld;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import com.netease.common.Const;
import com.netease.common.DataMgr;
import com.netease.common.GameHandler;
import com.netease.image.ChooseImageHandler;
import com.netease.perms.PermissionManager;
import com.netease.push.utils.NotifyMessage;
import com.netease.talk.RoomTalkRPC;
import com.netease.talk.VoiceChatManager;
import com.netease.unisdk.dctool.unisdkdctoolListener;
import com.netease.unisdk.gmbridge.UnisdkNtGmBridge;
import com.netease.util.Clipboard;
import com.netease.util.ContactHelper;
import com.netease.util.CrashHunter;
import com.netease.util.FileObserverUtils;
import com.netease.util.SRLogJava;
import com.netease.util.ScreenUtil;
import com.netease.wjdld.unisdk.SdkManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.fmod.FMOD;

public class AppActivity extends Cocos2dxActivity implements unisdkdctoolListener {
    private static final String TAG = "Y1Activity";
    /**
     * Set in onCreate and never cleared here, so it holds the most recently created instance;
     * static callers get null before the first onCreate.
     */
    public static AppActivity mActivity = null;
    /**
     * Created in initOnCreate. getGameHandler returns null until then, and stays null if an
     * earlier onCreate step throws.
     */
    private static Handler mHandler = null;
    static {
        // A failure is only logged and the class still loads; calls to the native methods then
        // throw UnsatisfiedLinkError.
        try {
            System.loadLibrary("fmod");
            System.loadLibrary("fmodstudio");
            System.loadLibrary("srlog");
        } catch (Throwable e) {
            Log.d(TAG, "Static LoadLibrary Failed");
            e.printStackTrace();
        }
    }
    public static AppActivity getInstance() { return mActivity; }
    @Override
    protected void onCreate(Bundle saveInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(saveInstanceState);

        // Must be set before initOnCreate, whose ScreenUtil.init reads it through getInstance().
        mActivity = this;
        // A single try covers every step, so a throw in any of them skips the rest, including
        // initOnCreate.
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            CrashHunter.init(this);
            // Native and Java log setup both write to the Cocos2d-x writable path.
            SRLogInit(Cocos2dxHelper.getCocos2dxWritablePath());
            SRLogJava.init(Cocos2dxHelper.getCocos2dxWritablePath());
            SdkManager.init(this);

            initOnCreate();
        } catch (Exception e) {
            Log.d(TAG, "AppActivity.onCreate failed");
            e.printStackTrace();
        }
    }

    public static Handler getGameHandler() {
        return mHandler;
    }

    protected void initOnCreate() {
        mHandler = new GameHandler();
        FMOD.init(this);

        ScreenUtil.init();
        RoomTalkRPC.init(this);

        //初始化剪切版
        Clipboard.init(this);
        VoiceChatManager.create(this);
    }

    @Override
    protected void onDestroy() {
        Log.v(TAG, "onDestroy()");
        SRLogJava.log("AppActivity:onDestroy()");
        super.onDestroy();
        try {
            FMOD.close();
        } catch (Throwable e) {
            Log.d(TAG, "AppActivity.onDestroy failed");
        }
        // When the activity is really closing, System.exit(0) ends the process. The two calls
        // after this block therefore run only for a destroy that isn't finishing, such as a
        // recreation.
        if (this.isFinishing()) {
            SdkManager.onDestroy();
            VoiceChatManager.destory();
            System.exit(0);
        }

        UnisdkNtGmBridge.ntDestroy();
        RoomTalkRPC.onDestroy();
    }
    @Override
    protected void onResume() {
        Log.v(TAG, "onResume()");
        SRLogJava.log("AppActivity:onResume()");
        super.onResume();
        SdkManager.onResume();
        // This runs on every resume, so it also sees an intent swapped in by onNewIntent.
        checkCallAppParam();
        checkPushNotification();

        UnisdkNtGmBridge.ntOnResume();
        RoomTalkRPC.onResume();

        FileObserverUtils.listen(this.getContext());
    }



    public void checkCallAppParam() {
        Intent intentCallApp = getIntent();
        String action = intentCallApp.getAction();
        // A VIEW intent with data sets the token to the URI's query part, or null when there is
        // none; for example, a query of abc gives abc. The data is then cleared so later resumes
        // don't reapply it, and because the action is still VIEW, those resumes keep the token.
        // Any other action resets the token to the default.
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intentCallApp.getData();
            if (null != uri) {
                String shareToken = uri.getQuery();
                setShareToken(shareToken);
                intentCallApp.setData(null);
            }
        }
        else {
            //恢复默认值
            setShareToken("wjdld");
        }
    }

    @Override
    protected void onPause() {
        Log.v(TAG, "onPause()");
        SRLogJava.log("AppActivity:onPause()");
        super.onPause();
        SdkManager.onPause();

        UnisdkNtGmBridge.ntOnPause();
        RoomTalkRPC.onPause();

        FileObserverUtils.pause();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK manager sees every result first. The three image request codes are handled only
        // for RESULT_OK, and the GM bridge receives every result at the end.
        SdkManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Const.request_code_pick_gallery:
                if (resultCode == Activity.RESULT_OK) {
                    ChooseImageHandler.getInstance().onPickPhotoFromGalleryFinish(data);
                }
                break;
            case Const.reuqest_code_take_photo:
                if (resultCode == Activity.RESULT_OK) {
                    ChooseImageHandler.getInstance().onTakePhotoFinish(data);
                }
                break;
            case Const.request_code_crop_photo:
                if (resultCode == Activity.RESULT_OK) {
                    ChooseImageHandler.getInstance().onSaveBitmap(data);
                }
                break;
            default:
                break;
        }

        UnisdkNtGmBridge.ntOnActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected void onStart() {
        Log.v(TAG, "onStart()");
        SRLogJava.log("AppActivity:onStart()");
        super.onStart();
        SdkManager.onStart();
        // The GL surface view is resumed on every start.
        this.getGLSurfaceView().onResume();
    }
    @Override
    protected void onRestart() {
        Log.v(TAG, "onRestart()");
        SRLogJava.log("AppActivity:onRestart()");
        super.onRestart();
        SdkManager.onRestart();
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SdkManager.onWindowFocusChanged(hasFocus);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes the checks in onResume read the new one.
        setIntent(intent);
        SdkManager.onNewIntent(intent);
    }

    // 检查是否是推送消息拉起
    private void checkPushNotification() {
        Intent intent = getIntent();
        // Only a non-empty ext payload is stored in DataMgr; the title and message are just
        // logged.
        NotifyMessage msg = NotifyMessage.getFrom(intent);
        if(msg != null) {
            Log.d(TAG, "onPushNotification:" + msg.getTitle() + " msg:" + msg.getMsg() + " ext:" + msg.getExt());
            if(msg.getExt() != null && !msg.getExt().isEmpty()) {
                DataMgr.setPushInfo(msg.getExt());
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SdkManager.onSaveInstanceState(outState);
    }
    @Override
    protected void onStop() {
        Log.v(TAG, "onStop()");
        SRLogJava.log("AppActivity:onStop()");
        super.onStop();
        SdkManager.onStop();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SdkManager.onConfigurationChanged(newConfig);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SdkManager.onBackPressed();
    }

    //获取dctoolUploadId
    @Override
    public void onUploadID(String uploadId){
        // The upload ID is only logged.
        Log.v("DCTOOL","MainActivity Sample get uploadId: "+uploadId);
    }


    public static native void SRLogInit(String path);
    public static native void nativeCallLua(String funcName, String param);

    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SdkManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //实时语音权限回调
        VoiceChatManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //此处处理通讯录权限
        switch (requestCode) {
            case 1803:
                // An empty grantResults array, as when the request is cancelled, counts as denied.
                if(grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ContactHelper.setHasRight(false);
                }
                else {
                    ContactHelper.setHasRight(true);
                }
                break;
        }
    }

    /**
     * The field is static, so it is shared across instances even though setShareToken is an
     * instance method.
     */
    public static String m_shareToken = "wjdld";
    public void setShareToken(String shareToken) {
        Log.v(TAG, "setShareToken:" + shareToken);
        m_shareToken = shareToken;
    }
    public static String getShareToken(boolean needClean) {
        Log.v(TAG, "getShareToken:" + m_shareToken);
        // Returns the value as it was before any reset; with needClean true, the next call gets
        // the default.
        String temToken = m_shareToken;
        if (needClean) {
            m_shareToken = "wjdld";
        }
        return temToken;
    }


    //重启游戏
    public static void restartApp() {
        // Requires mActivity to be set. The dialog can't be cancelled, so its only button finishes
        // the activity, and onDestroy then sees isFinishing and exits the process.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("提示");
        builder.setMessage("请重新启动游戏");
        builder.setCancelable(false);
        builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mActivity.finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
