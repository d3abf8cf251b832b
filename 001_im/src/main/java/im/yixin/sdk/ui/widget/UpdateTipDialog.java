/*
 * Shows an update prompt in a dialog that cannot be cancelled, and turns each button press into a
 * message on the caller's Handler, so the caller carries out the outcome. The layout holds three
 * panels (update tip, network state, storage permission), and the click paths switch which one is
 * visible. The update button first checks the storage permission: on target SDK 23 and above it
 * requests it at runtime, and on older targets it only checks it. download() then picks a path
 * from the network state. Messages 102 and 104 carry the dialog itself in obj, and the other
 * messages are sent empty.
 */
package im.yixin.sdk.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.yixin.sdk.base.utils.ResourceUtils;
import im.yixin.sdk.base.utils.SystemUtils;
import im.yixin.sdk.base.utils.ToastUtils;
import im.yixin.sdk.base.utils.YileUtil;
import im.yixin.sdk.services.bean.InitBean;

public class UpdateTipDialog extends Dialog implements View.OnClickListener {

    private TextView mGameUpdateInfo;
    private TextView mDownloadFaildTip;
    private TextView mSdkNextUpdate;
    private TextView mSdkUpdate;
    private TextView mJfsdkGameSize;
    private TextView mContinueDownloadGame;
    private TextView mGiveUpDownload;
    /**
     * Holds the init response, whose data supplies the tip text and the force-update flag that
     * decides which skip buttons are shown.
     */
    private InitBean mInitBean;
    /**
     * Kept as an Activity rather than a plain Context because ActivityCompat.requestPermissions
     * needs an Activity.
     */
    private Activity mContext;
    private Handler mHandler;

    private LinearLayout mSdkGameUpdateTip;
    private LinearLayout mSdkNetStateTip;
    private LinearLayout mStorangePermissionTip;

    private TextView mTvbuttonPlayGame;
    private TextView mOpenJurisdiction;

    public UpdateTipDialog(Activity context, Handler handler, InitBean mInitBean) {
        super(context, ResourceUtils.getStyleId(context, "YxDialog.Common"));
        mContext = context;
        mHandler = handler;
        this.mInitBean = mInitBean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(mContext, "yixin_sdk_dialog_update_tip"));
        setCanceledOnTouchOutside(false);
        // With both set to false, neither a back press nor an outside touch closes the dialog, so
        // it closes only through the dismiss() calls in onClick.
        setCancelable(false);
        // initView must run before initListener and initData, which both use the views it assigns.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        mGameUpdateInfo = (TextView) findViewById(ResourceUtils.getId(mContext, "game_update_info"));
        mDownloadFaildTip = (TextView) findViewById(ResourceUtils.getId(mContext, "sdk_download_faild_tip"));
        mSdkNextUpdate = (TextView) findViewById(ResourceUtils.getId(mContext, "sdk_next_update"));
        mSdkUpdate = (TextView) findViewById(ResourceUtils.getId(mContext, "sdk_update"));
        mJfsdkGameSize = (TextView) findViewById(ResourceUtils.getId(mContext, "jfsdk_game_size"));
        mContinueDownloadGame = (TextView) findViewById(ResourceUtils.getId(mContext, "continue_download_game"));
        mGiveUpDownload = (TextView) findViewById(ResourceUtils.getId(mContext, "give_up_download"));

        mTvbuttonPlayGame = (TextView) findViewById(ResourceUtils.getId(mContext, "sdk_tvbutton_play_game"));
        mOpenJurisdiction = (TextView) findViewById(ResourceUtils.getId(mContext, "sdk_tvbutton_to_open_jurisdiction"));
        mSdkGameUpdateTip = (LinearLayout) findViewById(ResourceUtils.getId(mContext, "sdk_game_update_tip"));
        mSdkNetStateTip = (LinearLayout) findViewById(ResourceUtils.getId(mContext, "sdk_net_state_tip"));
        mStorangePermissionTip = (LinearLayout) findViewById(ResourceUtils.getId(mContext, "sdk_storange_permission_tip"));


        // On a forced update the next-update button is hidden so the player cannot skip the
        // update.
        if (mInitBean.getData().isUpdateForceFlag()) {
            mSdkNextUpdate.setVisibility(View.GONE);
        }

    }

    private void initData() {
        mGameUpdateInfo.setText(mInitBean.getData().getUpdateTipInfo());
    }

    private void initListener() {
        mSdkNextUpdate.setOnClickListener(this);
        mGiveUpDownload.setOnClickListener(this);
        mSdkUpdate.setOnClickListener(this);
        mContinueDownloadGame.setOnClickListener(this);
        mTvbuttonPlayGame.setOnClickListener(this);
        mOpenJurisdiction.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Ids are resolved by resource name at runtime rather than being compile-time constants,
        // so they are compared in an if-else chain instead of a switch.
        if (view.getId() == ResourceUtils.getId(mContext, "sdk_next_update")) {
            // Dismissing before sending means the dialog is already closed when the Handler acts
            // on message 101, and the same order holds for 103 and 106.
            dismiss();
            mHandler.sendEmptyMessage(101);
        } else if (view.getId() == ResourceUtils.getId(mContext, "give_up_download")) {
            dismiss();
            mHandler.sendEmptyMessage(103);
        } else if (view.getId() == ResourceUtils.getId(mContext, "sdk_tvbutton_play_game")) {
            dismiss();
            mHandler.sendEmptyMessage(106);
        } else if (view.getId() == ResourceUtils.getId(mContext, "sdk_tvbutton_to_open_jurisdiction")) {
            // Unlike the other buttons, this one sends message 105 without dismissing, so the
            // dialog stays on screen.
            mHandler.sendEmptyMessage(105);
        } else if (view.getId() == ResourceUtils.getId(mContext, "sdk_update")) {
            //判断存在权限
            try {
                // getPackageInfo can throw a checked exception, which the catch below only prints,
                // leaving the dialog as it was.
                if (mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).applicationInfo.targetSdkVersion >= 23) {
                    if (!YileUtil.checkPemission(mContext, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                        // Requests the permission with request code 1 and returns, so download()
                        // is not reached on this path.
                        ActivityCompat.requestPermissions(mContext, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
                        return;
                    } else {
                        download();
                    }
                } else {
                    // Targets below 23 get no runtime request; a failed check swaps in the
                    // storage-permission panel instead, and on a forced update the play-game
                    // button on that panel is hidden too.
                    if (!YileUtil.checkPemissions(mContext)) {
                        mSdkGameUpdateTip.setVisibility(View.GONE);
                        mSdkNetStateTip.setVisibility(View.GONE);
                        mStorangePermissionTip.setVisibility(View.VISIBLE);
                        if (mInitBean.getData().isUpdateForceFlag()) {
                            mTvbuttonPlayGame.setVisibility(View.GONE);
                        }
                        return;
                    }
                    download();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (view.getId() == ResourceUtils.getId(mContext, "continue_download_game")) {
            // Message 104 carries this dialog so the handler can reach it, and the view switches
            // back to the update-tip panel.
            Message msg = new Message();
            msg.what = 104;
            msg.obj = this;
            mHandler.sendMessage(msg);
            mSdkGameUpdateTip.setVisibility(View.VISIBLE);
            mSdkNetStateTip.setVisibility(View.GONE);
            mStorangePermissionTip.setVisibility(View.GONE);
        }
    }

    private void download() {
        // The returned state selects the path: -1 shows a toast and stops, 0 swaps in the
        // network-state panel, and 1 sends message 102 carrying this dialog. Any other value
        // matches no case, so nothing happens.
        int netType = SystemUtils.getNetWorkStates(mContext);
        switch (netType) {
            case -1:
                ToastUtils.show("请检查您的网络连接", mContext);
                return;
            case 0:
                mSdkGameUpdateTip.setVisibility(View.GONE);
                mStorangePermissionTip.setVisibility(View.GONE);
                mSdkNetStateTip.setVisibility(View.VISIBLE);
                return;
            case 1: {
                Message msg = new Message();
                msg.what = 102;
                msg.obj = this;
                mHandler.sendMessage(msg);
            }
            return;
        }
    }
}
