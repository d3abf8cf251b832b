/*
 * Collects a mobile number for a step-based login and checks the account before moving on. Next is
 * enabled only while PhoneNumberUtil.isMobileNumber accepts the field, and every edit clears the
 * error tip. A click on Next logs tracking events, saves the number in mobileNumber and calls
 * AuthHelper.checkUrsAccount, with progress shown around the request. On success, the check result
 * and the saved number go into a Bundle that AuthHelper.addVerifyCodePresenter uses to bring in
 * the following step. Request failures stay on this step with request_error shown in the tip.
 */
package im.yixin.gamesdk.authorization.activity.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import im.yixin.common.stepui.activity.StepController;
import im.yixin.common.util.PhoneNumberUtil;
import im.yixin.common.widget.BindView;
import im.yixin.game.sdk.core.R;
import im.yixin.game.sdk.core.R2;
import im.yixin.gamesdk.api.YXGameRequestListener;
import im.yixin.gamesdk.authorization.activity.AuthHelper;
import im.yixin.gamesdk.authorization.activity.ExtraKeys;
import im.yixin.gamesdk.authorization.activity.ProgressStepPresenter;
import im.yixin.gamesdk.authorization.model.CheckUrsAccountResult;
import im.yixin.gamesdk.tracker.HubbleTracker;
import im.yixin.gamesdk.tracker.StatsReporter;

/**
 * 输入手机号码的步骤展示器。
 */
public class MobileInputPresenter extends ProgressStepPresenter implements TextWatcher, View.OnClickListener {
    @BindView(viewId = R2.id.next_btn)
    private Button nextButton;
    @BindView(viewId = R2.id.urs_input_mobile)
    private EditText mobileInput;
    @BindView(viewId = R2.id.error_tip)
    private TextView errorTip;

    /**
     * Set when the check starts and read in goToNextStep, so the number passed on is the one that
     * was checked even if the field changes during the request.
     */
    private String mobileNumber;

    public MobileInputPresenter(Activity activity, StepController controller, ViewGroup pluginRoot) {
        super(activity, controller, pluginRoot);
    }

    @Override
    public String getStep() {
        return "input_mobile";
    }

    @Override
    public String getTitle() {
        return getActivity().getString(R.string.urs_mobile);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.urs_login_step_input_mobile_layout;
    }

    @Override
    protected void onInit() {
        super.onInit();

        nextButton.setOnClickListener(this);
        mobileInput.addTextChangedListener(this);

        // Sets the initial state at init; with an empty field, Next is enabled only if
        // isMobileNumber accepts the empty string.
        updateNextButton();
    }

    @Override
    public void onClick(View view) {
        if (view == nextButton) {
            // The page property names the hosting activity's class, so one event name covers every
            // activity that shows this step.
            String className = getActivity().getClass().getSimpleName();
            HubbleTracker.getInstance().trackEventWithProperties("nextstepClick",
                    HubbleTracker.toMap(new Pair<String, String>("type", "mobile"),
                            new Pair<String, String>("page", className)));
            StatsReporter.recordEvent("Game_SDK_LoginNextStepClicks_urs_mobile");
            checkMobileAccount();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence chars, int i, int i1, int i2) {
        // Clearing the tip before each change removes a stale error as soon as the user edits the
        // number.
        errorTip.setText("");
    }

    @Override
    public void onTextChanged(CharSequence chars, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        updateNextButton();
    }

    private void goToNextStep(CheckUrsAccountResult result) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ExtraKeys.CHECK_MOBILE_RESULT_KEY, result);
        bundle.putString(ExtraKeys.MOBILE_KEY, mobileNumber);

        // The next step is chosen by AuthHelper from this controller and the bundle, which
        // carries the check result and the number.
        AuthHelper.addVerifyCodePresenter(getController(), this, bundle);
    }

    private void checkMobileAccount() {
        mobileNumber = mobileInput.getText().toString();
        AuthHelper.checkUrsAccount(mobileNumber, new YXGameRequestListener<CheckUrsAccountResult>() {
            @Override
            public void onPreRequest() {
                showProgress(R.string.checking_account);
            }

            @Override
            public void callback(int errCode, CheckUrsAccountResult result) {
                // Progress is hidden before branching, so the indicator is dismissed on failure
                // too.
                hideProgress();

                // Any non-zero errCode is treated as a failure; unlike the email step, the result
                // is passed on without checking whether the account is registered.
                if (errCode != 0) {
                    errorTip.setText(R.string.request_error);
                } else {
                    goToNextStep(result);
                }
            }
        });
    }

    private void updateNextButton() {
        String mobile = mobileInput.getText().toString();
        // Evaluated on every edit through afterTextChanged.
        nextButton.setEnabled(PhoneNumberUtil.isMobileNumber(mobile));
    }
}
