/*
 * Collects an email address for a step-based login UI and checks whether that account exists
 * before moving on. A text watcher recomputes the Next button's state on every edit. A click on
 * Next logs tracking events and calls AuthHelper.checkUrsAccount, with the base presenter's
 * progress indicator shown around the request. When the request succeeds and the address is
 * registered, the address and the check result go into a Bundle that the controller's showNext
 * receives under this step's name. Request failures and unregistered addresses keep the user on
 * this step with a message in errorTip, and the register button opens UrsRegisterActivity instead.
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

import im.yixin.common.stepui.activity.StepController;
import im.yixin.common.widget.BindView;
import im.yixin.common.widget.EmailAutoCompleteTextView;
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
 * 输入邮箱地址的步骤展示器。
 */
public class EmailInputPresenter extends ProgressStepPresenter implements TextWatcher, View.OnClickListener {
    @BindView(viewId = R2.id.next_btn)
    private View nextButton;
    @BindView(viewId = R2.id.register_urs)
    private View registerButton;
    @BindView(viewId = R2.id.urs_input_email)
    private EmailAutoCompleteTextView emailInput;
    @BindView(viewId = R2.id.error_tip)
    private TextView errorTip;

    public EmailInputPresenter(Activity activity, StepController controller, ViewGroup pluginRoot) {
        super(activity, controller, pluginRoot);
    }

    @Override
    public String getStep() {
        // Step key for the controller; goToNextStep passes it to showNext so the controller can
        // locate the step that follows this one.
        return "input_email";
    }

    @Override
    public String getTitle() {
        return getActivity().getString(R.string.urs_email);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.urs_login_step_input_email_layout;
    }

    @Override
    protected void onInit() {
        super.onInit();

        emailInput.addTextChangedListener(this);
        nextButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        // Runs once at init so the button state matches whatever text the field starts with,
        // before any edit has fired the watcher.
        updateNextButton();
    }

    @Override
    public void onClick(View view) {
        // Views are compared by identity, so a click from any other view does nothing.
        if (view == nextButton) {
            // The page property records the hosting activity's simple class name, so one event
            // name covers every activity that shows this step.
            String className = getActivity().getClass().getSimpleName();
            HubbleTracker.getInstance().trackEventWithProperties("nextstepClick",
                    HubbleTracker.toMap(new Pair<String, String>("type", "email"),
                            new Pair<String, String>("page", className)));
            StatsReporter.recordEvent("Game_SDK_LoginNextStepClicks_urs_mail");
            checkEmailAccount();
        } else if (registerButton == view) {
            HubbleTracker.getInstance().trackEvent("emailReg");
            StatsReporter.recordEvent("Game_SDK_LoginClicks");
            openRegister();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence chars, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence chars, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        updateNextButton();
    }

    private void goToNextStep(CheckUrsAccountResult result) {
        // The address is read from the field when the check's callback runs, not captured when the
        // request was sent.
        String email = emailInput.getText().toString();
        Bundle bundle = new Bundle();
        // VerifyPwdPresenter reads EMAIL_KEY only when MOBILE_KEY is empty, so leaving MOBILE_KEY
        // unset here is what makes the next step treat the account as an email.
        bundle.putString(ExtraKeys.EMAIL_KEY, email);
        // The result goes under the key named for the mobile check because VerifyPwdPresenter
        // reads that same key in both flows.
        bundle.putSerializable(ExtraKeys.CHECK_MOBILE_RESULT_KEY, result);
        // The next step is reached through showNext from this step's name, not through
        // AuthHelper.addVerifyCodePresenter as in the mobile flow.
        getController().showNext(getStep(), bundle);
    }

    private void openRegister() {
        UrsRegisterActivity.start(getActivity());
    }

    /**
     * Next is enabled only when AuthHelper.isSupportedEmail accepts the text.
     */
    private void updateNextButton() {
        String email = emailInput.getText().toString();
        nextButton.setEnabled(AuthHelper.isSupportedEmail(email));
    }

    private void checkEmailAccount() {
        // The raw field text is sent. The listener's onPreRequest shows progress, and callback
        // hides it before branching, so the indicator is dismissed on failure as well.
        AuthHelper.checkUrsAccount(emailInput.getText().toString(),
                new YXGameRequestListener<CheckUrsAccountResult>() {
                    @Override
                    public void onPreRequest() {
                        showProgress(R.string.checking_account);
                    }

                    @Override
                    public void callback(int errCode, CheckUrsAccountResult result) {
                        hideProgress();

                        // A non-zero errCode counts as a request failure whatever result holds;
                        // result is only read when errCode is 0.
                        if (errCode != 0) {
                            errorTip.setText(R.string.request_error);
                        } else if (!result.isEmailRegistered()) {
                            errorTip.setText(R.string.urs_email_not_exist);
                        } else {
                            goToNextStep(result);
                        }
                    }
                });
    }
}
