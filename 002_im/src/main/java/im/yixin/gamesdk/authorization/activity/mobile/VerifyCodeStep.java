/*
 * Runs the SMS verification-code step of mobile login. setBundle loads the mobile number and
 * account-check result and resets the views, and for an account with no password set it asks for a
 * code at once. Code requests and code checks go through URSdk with this object attached as the
 * callback, so onSuccess and onError branch on which API answered. One countdown timer blocks
 * re-requests while it runs and drives the count-down label; leaving the step and any fetch or
 * verify error cancel it. The next button is re-evaluated on every text or checkbox change.
 */
package im.yixin.gamesdk.authorization.activity.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.URSCaptchaConfiguration;

import im.yixin.common.localaction.UrlDispatcher;
import im.yixin.common.log.Logger;
import im.yixin.common.stepui.activity.StepController;
import im.yixin.common.util.CountdownTimer;
import im.yixin.common.util.ToastUtil2;
import im.yixin.common.widget.BindView;
import im.yixin.game.sdk.core.R;
import im.yixin.game.sdk.core.R2;
import im.yixin.gamesdk.authorization.activity.ExtraKeys;
import im.yixin.gamesdk.authorization.activity.ProgressStepPresenter;
import im.yixin.gamesdk.authorization.activity.StepKeys;
import im.yixin.gamesdk.authorization.model.CheckUrsAccountResult;
import im.yixin.gamesdk.tracker.HubbleTracker;
import im.yixin.gamesdk.tracker.StatsReporter;

/**
 * 输入验证码
 *
 */
public class VerifyCodeStep extends ProgressStepPresenter implements TextWatcher, View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        URSAPICallback {

    /**
     * 手机号码
     */
    @BindView(viewId = R2.id.tip)
    private TextView tipView;

    /**
     * 输入验证码
     */
    @BindView(viewId = R2.id.urs_input_verify_code)
    private EditText verifyCodeInput;

    /**
     * 倒计时
     */
    @BindView(viewId = R2.id.count_down)
    private TextView countDownView;

    /**
     * 遇到问题
     */
    @BindView(viewId = R2.id.has_problem)
    private TextView hasProblemView;

    /**
     * 用户协议布局
     */
    @BindView(viewId = R2.id.agreement_layout)
    private View agreementLayout;

    /**
     * 同意用户协议选框
     */
    @BindView(viewId = R2.id.agreement_check)
    private CheckBox agreementCheck;

    /**
     * 用户协议
     */
    @BindView(viewId = R2.id.agreement)
    private TextView agreementView;

    /**
     * 下一步
     */
    @BindView(viewId = R2.id.next_btn)
    private Button nextButton;

    private String mobile;
    private CheckUrsAccountResult ursAccountResult;
    private CountdownTimer countDownHelper;
    // 是否已经请求过验证码
    boolean codeRequested = false;

    public VerifyCodeStep(Activity activity, StepController controller, ViewGroup parent) {
        super(activity, controller, parent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.urs_login_step_verify_code_layout;
    }

    @Override
    public void setBundle(Bundle data) {
        super.setBundle(data);
        // When arguments are missing, loadArguments has already sent the controller back, so the
        // rest must not run with null fields.
        if (!loadArguments(data)) return;

        codeRequested = false;
        refreshViews();

        // An account that has set a password gets no automatic SMS; updateCountDown(0) only shows
        // the plain get-code label so the user can ask for one.
        if (!ursAccountResult.isHasSetUrsPwd()) {
            requestSmsCode();
        } else {
            this.updateCountDown(0);
        }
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
    }

    @Override
    public String getStep() {
        return StepKeys.VERIFY_CODE;
    }

    @Override
    protected void onInit() {
        // This step is the listener for every view, so onClick and onCheckedChanged tell the
        // source apart by comparing identity with the bound fields.
        super.onInit();
        nextButton.setOnClickListener(this);
        verifyCodeInput.addTextChangedListener(this);
        agreementCheck.setOnCheckedChangeListener(this);
        countDownView.setOnClickListener(this);
        hasProblemView.setOnClickListener(this);
        agreementView.setOnClickListener(this);
    }

    @Override
    public void onStepBackward() {
        super.onStepBackward();
        // Stops the ticks from updating this step's label after the user has gone back.
        if (this.countDownHelper != null) {
            this.countDownHelper.cancel();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == agreementCheck) {
            updateNextButton();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == nextButton) {
            StatsReporter.recordEvent("Game_SDK_LoginClicks_mobile_captcha");
            HubbleTracker.getInstance().trackEventWithProperty("loginButton", "type", "mobile");
            submitSmsCode();

        } else if (v == countDownView) {
            HubbleTracker.getInstance().trackEventWithProperty("getVerificationCode", "type", codeRequested ? "reget" : "get");
            StatsReporter.recordEvent(codeRequested ? "Game_SDK_LoginMobileGetCodeClicks_retry" : "Game_SDK_LoginMobileGetCodeClicks_get");

            // While a countdown runs, the click is ignored, yet the tracking above has already
            // recorded it as a get or re-get.
            if (this.countDownHelper != null && !countDownHelper.isFinished()) {
                return;
            } else {
                requestSmsCode();
            }
        } else if (v == hasProblemView) {
            StatsReporter.recordEvent("Game_SDK_LoginMobileProblemsClicks");
            HubbleTracker.getInstance().trackEvent("smProblems");
            UrlDispatcher.getInstance().dispatch(getActivity(), "https://aq.reg.163.com/ydaq/index");
        } else if (v == agreementView) {
            UrlDispatcher.getInstance().dispatch(getActivity(), "https://reg.163.com/agreement_wap.shtml?20160825");
        }
    }

    @Override
    public void onError(URSAPI wing, int resId, int errorCode, String message, Object data1, Object data2) {
        // Only the two fetch variants and verification are handled; any other API value does
        // nothing here.
        switch (wing) {
            case AQUIRE_SMS_CODE_FOR_MOBILE_REGISTER:
            case AQUIRE_SMS_CODE:
                showFetchCodeError(errorCode);
                break;
            case VERTIFY_SMS_CODE:
                showVerifyError(errorCode);
                break;
        }
    }

    @Override
    public void onSuccess(URSAPI wing, Object response, Object o1) {
        Logger.debug(VerifyCodeStep.class, "ursapi:" + wing.toString() + ", response:" + response + ", o1:" + o1);
        switch (wing) {
            case AQUIRE_SMS_CODE_FOR_MOBILE_REGISTER:
            case AQUIRE_SMS_CODE:
                ToastUtil2.showToast(getActivity(), getActivity().getString(R.string.request_verify_code_success, mobile));
                break;
            // A successful check closes the progress shown by submitSmsCode and tells the
            // controller the flow is done.
            case VERTIFY_SMS_CODE:
                hideProgress();
                getController().done();
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    private void showFetchCodeError(int errorCode) {
        // The countdown is stopped first so the label at once offers a fresh request. Codes 411 to
        // 419 show the too-frequent message, 422 shows the locked message and every other code the
        // generic failure; for example, 416 gives too-frequent.
        stopCountDown();
        if (errorCode >= 411 && errorCode <= 419) {
            ToastUtil2.showToast(getActivity(), R.string.request_verify_code_too_frequently);
        } else if (errorCode == 422) {
            ToastUtil2.showToast(getActivity(), R.string.urs_account_locked);
        } else {
            ToastUtil2.showToast(getActivity(), R.string.request_verify_code_failed);
        }
    }

    private void showVerifyError(int errorCode) {
        // Closes the progress shown by submitSmsCode before showing a toast chosen by error code.
        hideProgress();
        stopCountDown();
        switch (errorCode) {
            case 420:
                ToastUtil2.showToast(getActivity(), "创建用户失败，返回用户不存在");
                break;
            case 412:
            case 415:
                ToastUtil2.showToast(getActivity(), "验证码失败次数过多");
                break;
            case 602:
            case 635:
            case 422:
                ToastUtil2.showToast(getActivity(), "帐号已被锁定");
                break;
            case 413:
                ToastUtil2.showToast(getActivity(), R.string.verify_code_invalid);
                break;
            default:
                ToastUtil2.showToast(getActivity(), R.string.verify_code_failed);
                break;
        }
        // Clearing the input fires afterTextChanged, which disables the next button until a new
        // code is typed.
        verifyCodeInput.setText("");
    }

    /**
     * A positive count shows the remaining number in the accent colour at 18dp. Zero or less
     * brings back the get or re-get label in white at 12dp, so the same view is both timer and
     * button.
     */
    private void updateCountDown(int count) {
        if (count > 0) {
            countDownView.setText(String.valueOf(count));
            countDownView.setTextColor(getActivity().getResources().getColor(R.color.yx_color));
            countDownView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        } else {
            countDownView.setText(codeRequested ? R.string.re_fetch_verify_code : R.string.fetch_verify_code);
            countDownView.setTextColor(getActivity().getResources().getColor(R.color.white));
            countDownView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        }
    }

    /**
     * Both the mobile number and the check result are required; when either is missing the
     * controller returns to the previous step and false tells setBundle to stop.
     */
    private boolean loadArguments(Bundle data) {
        mobile = data.getString(ExtraKeys.MOBILE_KEY);
        ursAccountResult = (CheckUrsAccountResult) data.getSerializable(ExtraKeys.CHECK_MOBILE_RESULT_KEY);

        if (TextUtils.isEmpty(mobile) || ursAccountResult == null) {
            getController().showPrevious(getStep(), null);
            return false;
        }
        return true;
    }

    /**
     * An existing account gets the login tip and the problem link, with the agreement hidden. A
     * new account gets the register tip and the agreement block, whose checkbox then gates the
     * next button.
     */
    private void refreshViews() {
        updateNextButton();

        boolean exist = ursAccountResult.isUrsAccount();
        int textId = exist ? R.string.soon_login_urs_mobile : R.string.soon_reigster_urs_mobile;
        tipView.setText(getActivity().getString(textId, mobile));
        hasProblemView.setVisibility(exist ? View.VISIBLE : View.GONE);
        agreementLayout.setVisibility(exist ? View.GONE : View.VISIBLE);

        verifyCodeInput.setText("");
    }

    private void requestSmsCode() {
        URSCaptchaConfiguration configuration = new URSCaptchaConfiguration();
        configuration.setContextVerifyCode(getActivity());
        // The countdown starts right after this call, without waiting for the reply; a failed
        // fetch later stops it through showFetchCodeError.
        URSdk.attach(this).aquireSmsCode(1, mobile, configuration);
        startCountDown();
        codeRequested = true;
    }

    // 提交验证码
    private void submitSmsCode() {
        // The progress stays up until onSuccess or showVerifyError hides it.
        showProgress(R.string.logining);
        String code = verifyCodeInput.getText().toString();
        URSdk.attach(this).vertifySmsCode(mobile, code, new LoginOptions(LoginOptions.AccountType.MOBILE));
    }

    private void updateNextButton() {
        String code = verifyCodeInput.getText().toString();
        // The agreement box only counts for accounts that don't exist yet. For a new account with
        // "1234" typed, the button stays disabled until the box is checked; an existing account
        // with "1234" is enabled at once. An empty code always disables it.
        boolean enableForAgreement = ursAccountResult.isUrsAccount() ? true : agreementCheck.isChecked();

        nextButton.setEnabled(enableForAgreement && code.length() > 0);
    }

    private void startCountDown() {
        // The timer is built lazily once and reused across requests, and its ticks feed
        // updateCountDown.
        if (this.countDownHelper == null) {
            this.countDownHelper = new CountdownTimer(new CountdownTimer.TickListener() {
                @Override
                public void onTick(int count) {
                    updateCountDown(count);
                }
            });
        }
        // Cancelling before start ensures a restart never leaves two runs ticking into the same
        // label.
        this.countDownHelper.cancel();
        this.countDownHelper.start(60, 1000, 1000);
    }

    private void stopCountDown() {
        if (this.countDownHelper != null) {
            this.countDownHelper.cancel();
        }
        // The label is reset by hand rather than left to the timer's ticks.
        this.updateCountDown(0);
    }
}
