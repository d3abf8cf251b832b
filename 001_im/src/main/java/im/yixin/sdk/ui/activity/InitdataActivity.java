/*
 * Runs the SDK's startup screen. It copies a saved login from a content provider into the session,
 * requests init data, and stores the returned settings. Then it either reports init success to the
 * SDK listener after a delay, or, when the response flags an update, shows an update dialog and
 * drives an APK download. The dialog talks back through mHandler messages. Download progress
 * arrives through the DownloadObserver callbacks, which post to the same handler so that upDateUi
 * runs on its thread. mInitBean, set from a successful response, is read by the handler, the
 * callbacks and startDownload, so it must be set before any of them run.
 */
package im.yixin.sdk.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import im.yixin.sdk.YxSdk;
import im.yixin.sdk.base.utils.DialogUtils;
import im.yixin.sdk.base.utils.ProxyUtils;
import im.yixin.sdk.base.utils.ResourceUtils;
import im.yixin.sdk.base.utils.SessionUtils;
import im.yixin.sdk.base.utils.SystemUtils;
import im.yixin.sdk.base.utils.ToastUtils;
import im.yixin.sdk.base.utils.YileUtil;
import im.yixin.sdk.services.bean.DownloadInfo;
import im.yixin.sdk.services.bean.InitBean;
import im.yixin.sdk.services.manager.DownloadManager;
import im.yixin.sdk.ui.base.BaseActivity;
import im.yixin.sdk.ui.widget.UpdateTipDialog;

/**
 * 初始化数据Activity
 */

public class InitdataActivity extends BaseActivity implements View.OnClickListener,DownloadManager.DownloadObserver {

    private static final String TAG = "InitdataActivity";
    /**
     * The message codes 101 to 106 are the what values that mHandler switches on; the update
     * dialog is built with mHandler, so it can send them.
     */
    public static final int SDK_NEXT_UPDATE = 101;
    public static final int SDK_GAME_UPDATE = 102;
    public static final int GIBE_UP_DOWNLOAD = 103;
    public static final int CONTINUE_DOWNLOAD = 104;
    public static final int GOTO_OPEN_PERMISSION = 105;
    public static final int PLEY_GAME = 106;
    /**
     * Provider read in initComponent; column 1 of a row is stored as the account and column 2 as
     * the password.
     */
    private static final Uri CONTENT_URI = Uri.parse("content://xy.game.logininfoprovide/logininfo");
    private InitBean mInitBean;
    private ProgressBar mBarGameUpdate;
    private TextView mSdkCurrentProgress;
    private TextView mSdkDownloadSpeed;
    private LinearLayout mJfsdkDownloadProgress;
    private LinearLayout mSdkGameUpdateTip;
    private LinearLayout mSdkNetStateTip;
    private LinearLayout mStorangePermissionTip;
    private TextView mMSdkUpdate;
    private UpdateTipDialog dialog;
    private TextView mMSdkNextUpdate;
    private TextView mMDownloadFaildTip;
    /**
     * Last download position seen by upDateUi, kept between calls so the next call can compute the
     * delta stored in internetSpeed.
     */
    private int mProgress;
    private int internetSpeed;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature before the content view is set, so it runs before
        // the layout, found by resource name, is installed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreateView(ResourceUtils.getLayoutId(this,"yixin_sdk_dialog_sdk_init"));
        hideNavigationBar();
    }

    @Override
    protected void findWidgets() {
        mBarGameUpdate = (ProgressBar) findViewById(ResourceUtils.getId(InitdataActivity.this,"yixin_sdk_progress_bar_game_update"));
        mSdkCurrentProgress = (TextView) findViewById(ResourceUtils.getId(InitdataActivity.this,"yixin_sdk_current_progress"));
        mSdkDownloadSpeed = (TextView) findViewById(ResourceUtils.getId(InitdataActivity.this,"yixin_sdk_download_speed"));
        mJfsdkDownloadProgress = (LinearLayout) findViewById(ResourceUtils.getId(InitdataActivity.this,"yixin_sdk_download_progress"));
        // Registering here means download callbacks can arrive once the widgets exist; the
        // callbacks ignore infos whose id differs from the init response's app id.
        DownloadManager.getInstance().registerObserver(this);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void initComponent() {
        super.initComponent();
        try {
            // A login is imported only when the session account is empty, from the last row: with
            // three rows, moveToLast lands on index 2. Any exception is printed and startup
            // continues.
            Cursor cursor = getContentResolver().query(CONTENT_URI, null, null, null, null);
            if( cursor != null && cursor.getCount() > 0){
                if(SessionUtils.getUserAccount().length() == 0){
                    cursor.moveToLast();
                    SessionUtils.putUserAccount(cursor.getString(1));
                    SessionUtils.putLoginPassword(cursor.getString(2));
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void asyncRetrive() {
        try {
            // Sends the init request to the relative path with the channel id, the YIXIN_APPKEY
            // manifest meta-data and the app's version name and code; an exception thrown here is
            // only printed.
            String url = "member/init/ntoken";
            ProxyUtils.getHttpProxy().init(this,url,SessionUtils.getChannelId(this),
                    SystemUtils.getMetaData("YIXIN_APPKEY",this),
                    SystemUtils.getAppVersionName(this),
                    SystemUtils.getAppVersionCode(this));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Only the first ACTION_DOWN of the back key exits; repeats and key-up go to default
        // dispatch. Returning true consumes the event so the normal back handling never runs.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)){
            exitGame();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }


    private void exitGame(){
        // Brings the home screen forward first, then System.exit(0) ends the whole process,
        // including the host game.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startActivity(startMain);
        System.exit(0);
    }

    /**
     * 初始化下载
     */
    private void initDownload(){
        try {
            // Uses the manager's saved DownloadInfo for this app id, so the bar reflects an
            // earlier partial download; without one, a fresh info is built from the init data.
            // Exceptions from upDateUi are caught here.
            if(mInitBean.getData().getAppId() != null){
                DownloadInfo saveInfo = DownloadManager.getInstance().mSavedDownloadInfo.get(mInitBean.getData().getAppId());
                if(saveInfo == null){
                    DownloadInfo downloadInfo  = DownloadInfo.createFromAppInfo(mInitBean);
                    upDateUi(downloadInfo);
                }else{
                    upDateUi(saveInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void showErrorMessage(Integer code, String msg) {
        // Every error goes to the listener's onInitFaild; only code 444 also shows the
        // network-state dialog.
        YxSdk.getInstance().getSdkEventListener().onInitFaild(msg);
        Log.e("YXSDK",code + msg);
        if(code == 444){
            DialogUtils.showNetState(this);
        }

    }

    /**
     * 初始化
     * @param initBean
     */
    private void refreshInit(InitBean initBean) {
        // "1" is the only success code; any other code reports the server message as a failure and
        // shows a toast.
        if (TextUtils.equals("1", initBean.getCode())) {
            this.mInitBean = initBean;
            // The payment, URL, registration and ad settings are saved before branching, so they
            // are stored whether or not an update is needed.
            SessionUtils.putAliPartner(mInitBean.getData().getCaName());
            SessionUtils.putAliSeller(mInitBean.getData().getAppUsername());
            SessionUtils.putAliRsaPrivate(mInitBean.getData().getAppKey());
            SessionUtils.putOfficialUrl(mInitBean.getData().getOfficialUrl());
            SessionUtils.putAppDownloadUrl(mInitBean.getData().getAppDownloadUrl());
            SessionUtils.putUsernameRegistFlag(mInitBean.getData().isUsernameRegistFlag());
            SessionUtils.putAdImg(mInitBean.getData().getAdImg());
            SessionUtils.putAdFlag(mInitBean.getData().getAdFlag());
            SessionUtils.putAdInfo(mInitBean.getData().getAdInfo());
            // With the update flag set, init success is held back until the dialog sends a skip,
            // give-up or play message. initDownload shows any existing progress at once.
            if (mInitBean.getData().isUpdateFlag()) {
                UpdateTipDialog dialog = new UpdateTipDialog(this,mHandler, mInitBean);
                dialog.show();
                initDownload();

            } else {
                alertPermissionJudge(initBean);
            }
        } else {
            Log.e("YXSDK","=====");
            YxSdk.getInstance().getSdkEventListener().onInitFaild(initBean.getMsg());
            ToastUtils.show("初始化失败");
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Skip and give-up share one path: with the force flag set the process exits,
                // otherwise startup finishes as in the no-update path.
                case SDK_NEXT_UPDATE:
                case GIBE_UP_DOWNLOAD:
                    if (mInitBean.getData().isUpdateForceFlag()) {
                        exitGame();
                    } else {
                        alertPermissionJudge(mInitBean);
                    }
                    break;
                case SDK_GAME_UPDATE:
                case CONTINUE_DOWNLOAD:
                    // msg.obj must be the UpdateTipDialog. upDateUi needs the views bound here for
                    // states 2, 4 and 5, and onActivityResult needs them for code 107, so this
                    // case must have run before either.
                    dialog =(UpdateTipDialog) msg.obj;
                    mMSdkNextUpdate = (TextView)dialog.findViewById(ResourceUtils.getId(InitdataActivity.this,"sdk_next_update"));
                    mMSdkUpdate = (TextView)dialog.findViewById(ResourceUtils.getId(InitdataActivity.this,"sdk_update"));
                    mMDownloadFaildTip = (TextView) dialog.findViewById(ResourceUtils.getId(InitdataActivity.this,"sdk_download_faild_tip"));
                    mSdkGameUpdateTip = (LinearLayout)dialog.findViewById(ResourceUtils.getId(InitdataActivity.this,"sdk_game_update_tip"));
                    mSdkNetStateTip = (LinearLayout)dialog.findViewById(ResourceUtils.getId(InitdataActivity.this,"sdk_net_state_tip"));
                    mStorangePermissionTip = (LinearLayout)dialog.findViewById(ResourceUtils.getId(InitdataActivity.this,"sdk_storange_permission_tip"));
                    mBarGameUpdate.setVisibility(View.VISIBLE);
                    mJfsdkDownloadProgress.setVisibility(View.VISIBLE);
                    startDownload();

                    break;
                case GOTO_OPEN_PERMISSION:
                    // Opens this app's system settings page; request code 107 routes the return to
                    // the tip-panel branch of onActivityResult.
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    Uri uri = Uri.fromParts("package", InitdataActivity.this.getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, 107);
                    break;
                case PLEY_GAME:
                    alertPermissionJudge(mInitBean);

                    break;
            }
        }
    };

    /**
     * Both branches do the same thing: after 2000 ms they report onInitSuccess with the response
     * message and finish. new Handler() binds to the calling thread, which must have a Looper.
     */
    private void alertPermissionJudge(final InitBean initBean) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
             new Handler().postDelayed(new Runnable() {
                 @Override
                 public void run() {
                     YxSdk.getInstance().getSdkEventListener().onInitSuccess(initBean.getMsg());
                     finish();
                 }
             }, 2000);
        }else{
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    YxSdk.getInstance().getSdkEventListener().onInitSuccess(initBean.getMsg());
                    finish();
                }
            }, 2000);
        }
    }

    public void openSetting() {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // Request code 100 makes onActivityResult re-check SystemUtils.getAppOps on return.
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For code 100, success is reported only if the app-ops check passes; otherwise the
        // jurisdiction dialog is shown again, so the user can repeat until it passes.
        if(requestCode == 100){
            if (SystemUtils.getAppOps(this)) {
                YxSdk.getInstance().getSdkEventListener().onInitSuccess("初始化成功");
                finish();
            } else {
                DialogUtils.showJurisdiction(InitdataActivity.this);
            }
        }else if(requestCode == 107){
            // For code 107, the net-state tip is hidden either way. The update tip shows when
            // YileUtil.checkPemissions passes, and the storage-permission tip shows otherwise.
            if(YileUtil.checkPemissions(this)){
                mSdkGameUpdateTip.setVisibility(View.VISIBLE);
                mSdkNetStateTip.setVisibility(View.GONE);
                mStorangePermissionTip.setVisibility(View.GONE);
            }else{
                mSdkGameUpdateTip.setVisibility(View.GONE);
                mSdkNetStateTip.setVisibility(View.GONE);
                mStorangePermissionTip.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDownloadStateChanged(final DownloadInfo downloadInfo) {
        // Infos for other app ids are dropped. Posting to mHandler, created with this activity on
        // the main thread, moves the UI update onto that thread.
        if(downloadInfo.id.equals(mInitBean.getData().getAppId())){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    upDateUi(downloadInfo);
                }
            });
        }

    }

    @Override
    public void onDownloadProgressChanged(final DownloadInfo downloadInfo) {
        // Progress updates follow the same filter and go through the same upDateUi as state
        // changes.
        if(downloadInfo.id.equals(mInitBean.getData().getAppId())){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    upDateUi(downloadInfo);
                }
            });
        }

    }

    private void hideNavigationBar() {
        // Hides both the navigation bar and the status bar; with these flags alone, Android clears
        // the hidden state on the next user touch.
        int uiFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(uiFlags);
    }

    private void upDateUi(final DownloadInfo downloadInfo) {
        int currentState = downloadInfo.currentState;
        // size must parse as a decimal int, or parseInt throws. It becomes the bar's max, so
        // setProgress(mProgress) uses the same units as currentPosition.
        mBarGameUpdate.setMax(Integer.parseInt(downloadInfo.size));
        // Speed is the position change since the previous call: 40000 then 52000 gives 12000 for
        // getNetSpeed. The first call after creation measures from 0.
        internetSpeed = downloadInfo.currentPosition - mProgress ;
        mProgress = downloadInfo.currentPosition;
        // Only states 0, 2, 4 and 5 change the UI; states 1 and 3 leave it as it is. State 2 hides
        // the skip button and the failure tip, greys the button and removes its listener, and
        // refreshes the speed text, progress text and bar.
        switch (currentState){
            case 0:
                mBarGameUpdate.setProgress(0);
                break;
            case 1:
                break;
            case 2:
                mMSdkNextUpdate.setVisibility(View.GONE);

                mMSdkUpdate.setText("更新中...");
                mMSdkUpdate.setBackgroundResource(ResourceUtils.getDrawableId(this,"yixin_sdk_tvbutton_bg_gray"));
                mMDownloadFaildTip.setVisibility(View.GONE);
                mMSdkUpdate.setOnClickListener(null);
                mSdkDownloadSpeed.setText("下载速度" + DownloadManager.getInstance().getNetSpeed(internetSpeed));
                mSdkCurrentProgress.setText("当前更新" + DownloadManager.getInstance().getTextPress(mProgress,downloadInfo.size));
                mBarGameUpdate.setProgress(mProgress);
                break;
            case 3:
                break;
            case 4:
                // State 4 relabels the button, hands its clicks back to the dialog, and starts
                // installApk at once on the downloaded file.
                mMSdkUpdate.setText("安装");
                mMSdkUpdate.setOnClickListener(dialog);
                mMSdkUpdate.setBackgroundResource(ResourceUtils.getDrawableId(this,"yixin_sdk_tvbutton_bg"));
                DownloadManager.getInstance().installApk(downloadInfo.filePath,InitdataActivity.this);

                break;
            case 5:
                // State 5 shows the failure tip and re-enables the button, labelled for update,
                // with the dialog as its click listener.
                mMDownloadFaildTip.setVisibility(View.VISIBLE);
                mMSdkUpdate.setOnClickListener(dialog);
                mMSdkUpdate.setBackgroundResource(ResourceUtils.getDrawableId(this,"yixin_sdk_tvbutton_bg"));

                mMSdkUpdate.setText("更新");
                break;
        }
    }

    private void startDownload() {
            // Works as a toggle on the saved state: states 0, 3 and 5 start the download (5 also
            // hides the failure tip), states 1 and 2 pause it, and state 4 installs the file at
            // filePath. With no saved entry, the fresh info's state picks the action.
            DownloadInfo saveInfo = DownloadManager.getInstance().mSavedDownloadInfo.get(mInitBean.getData().getAppId());
            if(saveInfo == null){
                saveInfo = DownloadInfo.createFromAppInfo(mInitBean);
            }
            switch (saveInfo.currentState){
                case 0:
                    DownloadManager.getInstance().startDownload(mInitBean,InitdataActivity.this);
                    break;
                case 1:
                    DownloadManager.getInstance().pauseDownload(mInitBean);
                    break;
                case 2:
                    DownloadManager.getInstance().pauseDownload(mInitBean);
                    break;
                case 3:
                    DownloadManager.getInstance().startDownload(mInitBean,InitdataActivity.this);
                    break;
                case 4:
                    DownloadManager.getInstance().installApk(saveInfo.filePath,InitdataActivity.this);
                    break;
                case 5:
                    mMDownloadFaildTip.setVisibility(View.GONE);
                    DownloadManager.getInstance().startDownload(mInitBean,InitdataActivity.this);
                    break;
            }
    }
}
