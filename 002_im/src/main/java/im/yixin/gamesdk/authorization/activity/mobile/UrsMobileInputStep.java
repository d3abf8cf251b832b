/*
 * Collects a mobile number as one step of the login flow, keeping next enabled only while
 * PhoneUtil.isMobileNumber accepts the input. Every edit clears the error tip. Clicking next
 * records tracking events, stores the number and calls AuthHelper.checkUrsAccount. Any successful
 * response, registered or not, is handed with the number to AuthHelper.addVerifyCodePresenter. A
 * failed request only shows a message.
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

import im.yixin.common.stepui.activity.StepActivity2;
import im.yixin.common.util.PhoneUtil;
import im.yixin.common.widget.ViewId;
import im.yixin.game.sdk.core.R;
import im.yixin.gamesdk.api.YXGameRequestListener;
import im.yixin.gamesdk.authorization.activity.AuthHelper;
import im.yixin.gamesdk.authorization.activity.AuthStepPresenter;
import im.yixin.gamesdk.authorization.activity.LoginExtras;
import im.yixin.gamesdk.authorization.model.CheckUrsAccountResult;
import im.yixin.gamesdk.tracker.HubbleTracker;
import im.yixin.gamesdk.tracker.StatsReporter;

/**
 * 输入手机号.
 */
public class UrsMobileInputStep extends AuthStepPresenter implements TextWatcher, View.OnClickListener {

    @ViewId(R.id.urs_input_mobile)
    private EditText mobileInput;

    /**
     * A snapshot taken when the request starts, so the Bundle carries the number that was actually
     * checked even if the field changes while the request runs.
     */
    private String mobileNumber;

    /**
     * 错误提示
     */
    @ViewId(R.id.error_tip)
    private TextView errorTip;
    @ViewId(R.id.next_btn)
    private Button nextButton;

    public UrsMobileInputStep(Activity activity, StepActivity2 host, ViewGroup container) {
        super(activity, host, container);
    }

    private void proceedWithAccount(CheckUrsAccountResult result) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(LoginExtras.KEY_CHECK_RESULT, result);
        bundle.putString(LoginExtras.KEY_MOBILE, mobileNumber);
        // The email step calls showNext. This step instead passes the host, itself and the Bundle
        // to AuthHelper.addVerifyCodePresenter.
        AuthHelper.addVerifyCodePresenter(getHost(), this, bundle);
    }

    private void checkMobileAccount() {
        mobileNumber = mobileInput.getText().toString();
        AuthHelper.checkUrsAccount(mobileNumber, new YXGameRequestListener<CheckUrsAccountResult>() {
            @Override
            public void callback(int resultCode, CheckUrsAccountResult response) {
                dismissProgress();
                // A nonzero resultCode is a request failure; the user stays here and can retry.
                if (resultCode != 0) {
                    errorTip.setText(R.string.request_error);
                    return;
                }

                // There is no isEmailRegistered check, so registered and unregistered numbers both
                // continue.
                proceedWithAccount(response);
            }

            @Override
            public void onPreRequest() {
                showProgressById(R.string.checking_account);
            }
        });
    }

    private void updateNextButton() {
        String mobile = mobileInput.getText().toString();
        boolean enable = PhoneUtil.isMobileNumber(mobile);
        nextButton.setEnabled(enable);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.urs_login_step_input_mobile_layout;
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateNextButton();
    }

    @Override
    public String getTitle() {
        return getActivity().getString(R.string.urs_mobile);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Clearing the tip before each change means an earlier request error disappears as soon as
        // the user edits the number.
        errorTip.setText("");
    }

    @Override
    public String getStepName() {
        return "input_mobile";
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        nextButton.setOnClickListener(this);
        mobileInput.addTextChangedListener(this);

        // Sets the initial enabled state, so an empty field starts with next disabled.
        updateNextButton();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onClick(View v) {
        // Only the next button has this listener, so this is the only branch that is needed.
        if (v == nextButton) {
            String page = getActivity().getClass().getSimpleName();
            HubbleTracker.getInstance().trackEventWithProperties("nextstepClick",
                    HubbleTracker.toMap(new Pair<>("type", "mobile"), new Pair<>("page", page)));
            StatsReporter.recordEvent("Game_SDK_LoginNextStepClicks_urs_mobile");

            checkMobileAccount();
        }
    }
}
