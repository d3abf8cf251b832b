/*
 * Password login step for an account chosen earlier in the flow. onStepCreate reads the account
 * name and type from the Bundle, checking mobile before email, then shows a hint naming the
 * account and clears the password. Next stays enabled only for a non-empty password. Clicking next
 * sends the login through URSdk with this object as the callback. onSuccess for LOGIN or
 * MOBILE_LOGIN dismisses progress and calls the host's done, while onError maps the status code to
 * a toast and clears the password. The forgot-password button opens one of two recovery pages,
 * chosen by account type, through UrlDispatcher. Subclasses supply getLayoutRes, as
 * UrsVerifyMethodStep does.
 */
package im.yixin.gamesdk.authorization.activity.password;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.URSCaptchaConfiguration;

import im.yixin.common.localaction.UrlDispatcher;
import im.yixin.common.log.Logger;
import im.yixin.common.stepui.activity.StepActivity2;
import im.yixin.common.util.ToastUtil2;
import im.yixin.common.widget.ViewId;
import im.yixin.game.sdk.core.R;
import im.yixin.gamesdk.authorization.activity.AuthStepPresenter;
import im.yixin.gamesdk.authorization.activity.LoginExtras;
import im.yixin.gamesdk.authorization.activity.mobile.VerifyCodeStep;
import im.yixin.gamesdk.authorization.model.CheckUrsAccountResult;
import im.yixin.gamesdk.tracker.HubbleTracker;
import im.yixin.gamesdk.tracker.StatsReporter;

/**
 * 密码登录
 */
public abstract class UrsPasswordLoginStep extends AuthStepPresenter implements TextWatcher, View.OnClickListener, URSAPICallback {

    /**
     * Values for accountType. The field starts at 0, which readAccountArgs treats as no account
     * found.
     */
    private static final int TYPE_MOBILE = 1;
    private static final int TYPE_EMAIL = 2;

    @ViewId(R.id.tip)
    private TextView tipView;

    @ViewId(R.id.input_urs_pwd)
    private EditText pwdInput;
    @ViewId(R.id.next_btn)
    private View nextButton;

    @ViewId(R.id.forget_pwd)
    private View forgetPwdButton;

    private String accountName;
    /**
     * 保存的账号类型 1表示手机号, 2邮箱
     */
    private int accountType;

    private CheckUrsAccountResult accountResult;

    public UrsPasswordLoginStep(Activity activity, StepActivity2 host, ViewGroup container) {
        super(activity, host, container);
    }

    /**
     * Progress is dismissed first. Every branch then clears the password and shows a toast. For
     * example, 415 gives account_locked, 460417 gives login_too_frequently, and an unlisted code
     * such as 500 falls to request_error.
     */
    private void showLoginError(int code) {
        dismissProgress();
        int errorResId;
        switch (code) {
            case 602:
            case 422:
            case 423:
            case 412://锁定
            case 414://锁定
            case 415://锁定
            case 416://锁定
            case 417://锁定
            case 418://锁定
                errorResId = R.string.account_locked;
                pwdInput.setText("");
                ToastUtil2.showToast(getActivity(), errorResId);
                return;

            case 460416:
            case 460417:
            case 460418:
            case 460419:
            case 419://登录失败请求过于频繁
                errorResId = R.string.login_too_frequently;
                pwdInput.setText("");
                ToastUtil2.showToast(getActivity(), errorResId);
                return;

            // 413 and 460 both mean the password does not match.
            case 413://账号密码不匹配
            case 460:
                errorResId = R.string.pwd_not_match;
                pwdInput.setText("");
                ToastUtil2.showToast(getActivity(), errorResId);
                return;
            // 609 maps to a message that requires an SMS code instead of the password.
            case 609:
                errorResId = R.string.login_error_must_msg_code;
                pwdInput.setText("");
                ToastUtil2.showToast(getActivity(), errorResId);
                return;
            default:
                errorResId = R.string.request_error;
                pwdInput.setText("");
                ToastUtil2.showToast(getActivity(), errorResId);
                return;
        }
    }

    /**
     * KEY_MOBILE wins when both keys are present. Returns whether accountType is nonzero; on a
     * first call with neither key set, that is 0.
     */
    private boolean readAccountArgs(Bundle args) {
        accountName = args.getString(LoginExtras.KEY_MOBILE);
        if (!TextUtils.isEmpty(accountName)) {
            accountType = TYPE_MOBILE;
        } else {
            accountName = args.getString(LoginExtras.KEY_EMAIL);
            if (!TextUtils.isEmpty(accountName)) {
                accountType = TYPE_EMAIL;
            }
        }

        // This is null when the Bundle has no check result.
        accountResult = (CheckUrsAccountResult) args.getSerializable(LoginExtras.KEY_CHECK_RESULT);

        return accountType != 0;
    }

    private void showAccountHint() {
        // Any type other than mobile gets the email hint, with accountName formatted into the
        // string.
        int tipResId = accountType == TYPE_MOBILE ? R.string.soon_login_urs_mobile : R.string.soon_login_urs_email;
        String tip = getActivity().getString(tipResId, accountName);
        tipView.setText(tip);
        pwdInput.setText("");
        // The password has just been cleared, so this leaves next disabled.
        updateNextButton();
    }

    private void submitLogin() {
        // Progress is shown before the call; finishLogin or showLoginError dismisses it.
        showProgressById(R.string.logining);
        String pwd = pwdInput.getText().toString();
        // Any type other than mobile logs in as EMAIL.
        LoginOptions options = accountType == TYPE_MOBILE ? new LoginOptions(LoginOptions.AccountType.MOBILE) :
                new LoginOptions(LoginOptions.AccountType.EMAIL);
        URSCaptchaConfiguration captchaConfiguration = new URSCaptchaConfiguration();
        // The captcha configuration gets the activity as its context.
        captchaConfiguration.setContextVerifyCode(getActivity());
        // attach(this) routes the result back to this object's onSuccess or onError.
        URSdk.attach(this).requestURSLogin(accountName, pwd, options, captchaConfiguration);
    }


    private void updateNextButton() {
        int pwdLength = pwdInput.getText().length();
        // Only the length is checked, so any single character enables login.
        nextButton.setEnabled(pwdLength > 0);
    }

    private void finishLogin() {
        dismissProgress();
        // The host's done ends the flow; inside UrsVerifyMethodStep it is passed on to the outer
        // host.
        getHost().done();
    }

    @Override
    public void onStepCreate(Bundle args) {
        super.onStepCreate(args);
        // Without account arguments the hint is skipped, and the tip and password keep their
        // current contents.
        if (!readAccountArgs(args)) {
            return;
        }
        showAccountHint();
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateNextButton();
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public String getStepName() {
        return "verify_pwd";
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        pwdInput.addTextChangedListener(this);
        nextButton.setOnClickListener(this);
        forgetPwdButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == nextButton) {
            String statsEvent;
            // Every type other than email, including 0, is tracked as mobile.
            if (accountType == TYPE_EMAIL) {
                HubbleTracker.getInstance().trackEventWithProperty("loginButton", "type", "email");
                statsEvent = "Game_SDK_LoginClicks_mobile_mail";

            } else {
                HubbleTracker.getInstance().trackEventWithProperty("loginButton", "type", "mobile");
                statsEvent = "Game_SDK_LoginClicks_mobile_pwd";
            }
            StatsReporter.recordEvent(statsEvent);

            submitLogin();
        } else if (v == forgetPwdButton) {
            // The recovery page opened depends on the account type read in readAccountArgs.
            if (accountType == TYPE_EMAIL) {
                HubbleTracker.getInstance().trackEventWithProperty("forgetPwd", "type", "email");
                StatsReporter.recordEvent("Game_SDK_LoginForgetPwdClicks_mail");

                UrlDispatcher.getInstance().dispatch(getActivity(), "https://reg.example/reg/reg_mob2_retake_pw.jsp");

            } else {
                HubbleTracker.getInstance().trackEventWithProperty("forgetPwd", "type", "mobile");
                StatsReporter.recordEvent("Game_SDK_LoginForgetPwdClicks_mobile");
                UrlDispatcher.getInstance().dispatch(getActivity(), "https://aq.reg.example/ydaq/index");
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onError(URSAPI ursapi, int code, int statusCode, String responseText, Object errorDescription, Object o2) {
        // Logs statusCode, the same value showLoginError switches on; code is not used.
        Logger.debug(VerifyCodeStep.class, "ursapi:" + ursapi.toString() + ", errorDescription:" + errorDescription + ", code:" + statusCode);

        // Only LOGIN and MOBILE_LOGIN change the UI; errors from other APIs are only logged.
        switch (ursapi) {
            case LOGIN:
            case MOBILE_LOGIN:
                showLoginError(statusCode);
                break;
        }
    }

    @Override
    public void onSuccess(URSAPI ursapi, Object o1, Object o2) {
        Logger.debug(VerifyCodeStep.class, "ursapi:" + ursapi.toString() + ", response:" + o1 + ", o1:" + o2);
        // Success for other APIs is only logged and leaves progress showing.
        switch (ursapi) {
            case LOGIN:
            case MOBILE_LOGIN:
                finishLogin();
                break;
        }

    }
}
