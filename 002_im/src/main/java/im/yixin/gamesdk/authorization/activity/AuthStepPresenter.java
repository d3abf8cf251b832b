/*
 * Base class for login step presenters. Once a step's view exists, it fills the shared title bar
 * and wires the close and back buttons. It also gives subclasses one reusable, non-cancelable
 * progress dialog.
 */
package im.yixin.gamesdk.authorization.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yixin.common.dialog.DialogFactory;
import im.yixin.common.stepui.activity.StepActivity2;
import im.yixin.common.stepui.activity.StepPresenter;
import im.yixin.common.widget.ViewId;
import im.yixin.game.sdk.core.R;
import im.yixin.gamesdk.tracker.HubbleTracker;

/**
 * 登录步骤页面的通用封装：标题、关闭、返回按钮与进度框
 */
public abstract class AuthStepPresenter extends StepPresenter {

    /**
     * A step's layout may not contain each bound view, so onViewCreated checks every one for null
     * before using it.
     */
    @ViewId(android.support.v4.R.id.title)
    private TextView titleView;

    @ViewId(R.id.yx_game_sdk_close)
    private View closeBtn;

    @ViewId(R.id.btn_game_sdk_back)
    private View backBtn;

    /**
     * Created on the first showProgress and then reused. Because setCancelable(false) is set, the
     * back key does not close it; dismissProgress does.
     */
    private ProgressDialog progressDialog;

    public AuthStepPresenter(Activity activity, StepActivity2 stepActivity, ViewGroup container) {
        super(activity, stepActivity, container);
    }

    protected void showProgressById(int resId) {
        String msg = getActivity().getString(resId);
        showProgress(msg);
    }

    protected void showProgress(String msg) {
        if (progressDialog == null) {
            progressDialog = DialogFactory.createProgressDialog(getActivity());
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(msg);
        // A second call while the dialog is showing only changes its message.
        if (progressDialog.isShowing()) {
            return;
        }
        progressDialog.show();
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        // When getTitle is empty, the layout's own title text stays.
        if (titleView != null && !TextUtils.isEmpty(getTitle())) {
            titleView.setText(getTitle());
        }

        if (closeBtn != null) {
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records which activity was closed, then finishes the hosting activity
                    // instead of stepping back.
                    HubbleTracker.getInstance().trackEventWithProperty("loginClose", "page", getActivity().getClass().getSimpleName());
                    getActivity().finish();
                }
            });
        }
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Takes the same path as the hardware back key.
                    getActivity().onBackPressed();
                }
            });
        }

    }

    protected void dismissProgress() {
        // Does nothing if showProgress never ran.
        if (progressDialog == null) {
            return;
        }
        progressDialog.dismiss();
    }
}
