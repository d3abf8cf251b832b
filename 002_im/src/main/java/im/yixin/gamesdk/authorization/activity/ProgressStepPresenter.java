/*
 * Base step presenter that gives subclasses one reusable, non-cancelable progress dialog and wires
 * the shared header views. onInit sets the title and attaches the close and back handlers to views
 * bound by @BindView. Each bound view may be absent, so each is null-checked. Subclasses call
 * showProgress before long work and hideProgress after; repeated showProgress calls reuse the same
 * dialog and only change its message.
 */
package im.yixin.gamesdk.authorization.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yixin.common.dialog.DialogFactory;
import im.yixin.common.stepui.activity.StepController;
import im.yixin.common.stepui.activity.StepPresenter;
import im.yixin.common.widget.BindView;
import im.yixin.game.sdk.core.R2;
import im.yixin.gamesdk.tracker.HubbleTracker;

public abstract class ProgressStepPresenter extends StepPresenter {

    /**
     * Created lazily on the first showProgress; hideProgress only dismisses it, so later calls
     * reuse the same instance.
     */
    private ProgressDialog progressDialog;
    @BindView(viewId = R2.id.title)
    private TextView titleText;
    @BindView(viewId = R2.id.yx_game_sdk_close)
    private View closeBtn;
    @BindView(viewId = R2.id.btn_game_sdk_back)
    private View backBtn;

    public ProgressStepPresenter(Activity activity, StepController controller, ViewGroup parent) {
        super(activity, controller, parent);
    }

    protected void showProgress(int msgId) {
        showProgress(getActivity().getString(msgId));
    }

    protected void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = DialogFactory.createProgressDialog(getActivity());
            // Not cancelable, so the user cannot dismiss it with back; only hideProgress closes
            // it.
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        // A second call while the dialog is visible only updates the text.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    protected void onInit() {
        super.onInit();
        // The title is set only when the subclass's getTitle is non-empty; otherwise the layout's
        // own text stays.
        if (titleText != null && !TextUtils.isEmpty(getTitle())) {
            titleText.setText(getTitle());
        }

        if (closeBtn != null) {
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs the close with the activity's simple class name as the page property
                    // before finishing the whole activity.
                    HubbleTracker.getInstance().trackEventWithProperty("loginClose", "page", getActivity().getClass().getSimpleName());
                    getActivity().finish();
                }
            });
        }

        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }
    }

    /**
     * Does nothing if showProgress was never called.
     */
    protected void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
