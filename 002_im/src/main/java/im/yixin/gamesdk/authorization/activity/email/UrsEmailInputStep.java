/*
 * Collects an email address as one step of a step-based login flow, keeping the next button
 * enabled only while AuthHelper.isSupportedEmail accepts the typed text. Clicking next records two
 * tracking events and asks AuthHelper.checkUrsAccount whether the account exists. A failed request
 * or an unregistered address writes a message into the error tip. A registered address moves the
 * host to the next step, with the email and the check result in a Bundle. The register button
 * opens UrsRegisterActivity instead.
 */
package im.yixin.gamesdk.authorization.activity.email;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yixin.common.stepui.activity.StepActivity2;
import im.yixin.common.widget.EmailAutoCompleteTextView;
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
 * 用户输入邮箱.
 */
public class UrsEmailInputStep extends AuthStepPresenter implements TextWatcher, View.OnClickListener {

    @ViewId(R.id.urs_input_email)
    private EmailAutoCompleteTextView emailInput;

    @ViewId(R.id.error_tip)
    private TextView errorTip;
    @ViewId(R.id.next_btn)
    private View nextButton;

    @ViewId(R.id.register_urs)
    private View registerButton;

    public UrsEmailInputStep(Activity activity, StepActivity2 host, ViewGroup container) {
        super(activity, host, container);
    }

    /**
     * Rereads the field when the callback arrives instead of reusing the text that was sent, so
     * the next step gets whatever the input holds at that moment.
     */
    private void proceedWithAccount(CheckUrsAccountResult result) {
        String email = emailInput.getText().toString();

        Bundle bundle = new Bundle();
        bundle.putString(LoginExtras.KEY_EMAIL, email);
        bundle.putSerializable(LoginExtras.KEY_CHECK_RESULT, result);
        // Passing this step's name lets the host decide which step follows "input_email".
        getHost().showNext(getStepName(), bundle);
    }

    private void openRegister() {
        UrsRegisterActivity.start(getActivity());
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.urs_login_step_input_email_layout;
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateNextButton();
    }

    @Override
    public String getTitle() {
        return getActivity().getString(R.string.urs_email);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public String getStepName() {
        // The host uses this name to identify the step, and it is the value proceedWithAccount
        // hands to showNext.
        return "input_email";
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        emailInput.addTextChangedListener(this);
        nextButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        // Sets the initial state before any typing, so an empty or unsupported address starts with
        // next disabled.
        updateNextButton();
    }

    private void updateNextButton() {
        String email = emailInput.getText().toString();
        boolean enable = AuthHelper.isSupportedEmail(email);
        nextButton.setEnabled(enable);
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity against the bound fields; a click from any other view
        // does nothing.
        if (v == nextButton) {
            String page = getActivity().getClass().getSimpleName();
            HubbleTracker.getInstance().trackEventWithProperties("nextstepClick",
                    HubbleTracker.toMap(new Pair<>("type", "email"), new Pair<>("page", page)));
            StatsReporter.recordEvent("Game_SDK_LoginNextStepClicks_urs_mail");

            // The tracking events are recorded before the request, so they count clicks whether or
            // not the check later succeeds.
            checkEmailRegistered();
        } else if (registerButton == v) {
            HubbleTracker.getInstance().trackEvent2("emailReg");
            StatsReporter.recordEvent("Game_SDK_LoginClicks");

            openRegister();

        }
    }

    private void checkEmailRegistered() {
        // onPreRequest shows the progress dialog. The callback dismisses it before anything else,
        // so it closes on every outcome.
        AuthHelper.checkUrsAccount(emailInput.getText().toString(), new YXGameRequestListener<CheckUrsAccountResult>() {
            @Override
            public void callback(int resultCode, CheckUrsAccountResult response) {
                dismissProgress();
                // A nonzero resultCode means the request failed, and the response is not read in
                // that case.
                if (resultCode != 0) {
                    errorTip.setText(R.string.request_error);
                    return;
                }


                // The request succeeded but the address has no account, so the user stays on this
                // step with a message.
                if (!response.isEmailRegistered()) {
                    errorTip.setText(R.string.urs_email_not_exist);
                    return;
                }

                proceedWithAccount(response);
            }

            @Override
            public void onPreRequest() {
                showProgressById(R.string.checking_account);
            }
        });
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
