/*
 * A password step shared by mobile and email logins; subclasses supply the layout. setBundle reads
 * the account and its type from the bundle, shows a hint naming the account and clears the
 * password field. Next, enabled once any password is typed, sends a URS login with this presenter
 * as the URSAPICallback. A successful login ends the flow through the controller's done. A failed
 * login maps the SDK error number to a toast message and clears the password. The
 * forgotten-password button opens a recovery page chosen by account type.
 */
package im.yixin.gamesdk.authorization.activity.pwd;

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

import im.yixin.common.localaction.UrlDispatcher;
import im.yixin.common.log.Logger;
import im.yixin.common.stepui.activity.StepController;
import im.yixin.common.util.ToastUtil2;
import im.yixin.common.widget.BindView;
import im.yixin.game.sdk.core.R;
import im.yixin.game.sdk.core.R2;
import im.yixin.gamesdk.authorization.activity.ExtraKeys;
import im.yixin.gamesdk.authorization.activity.ProgressStepPresenter;
import im.yixin.gamesdk.authorization.activity.mobile.VerifyCodeStep;
import im.yixin.gamesdk.authorization.model.CheckUrsAccountResult;
import im.yixin.gamesdk.tracker.HubbleTracker;
import im.yixin.gamesdk.tracker.StatsReporter;

/**
 * 输入密码步骤的展示器。
 */
public abstract class VerifyPwdPresenter extends ProgressStepPresenter
        implements TextWatcher, View.OnClickListener, URSAPICallback {

    /**
     * accountType stays 0 until readArguments sets one of these two values.
     */
    private static final int TYPE_MOBILE = 1;
    private static final int TYPE_EMAIL = 2;

    @BindView(viewId = R2.id.next_btn)
    private View nextButton;
    @BindView(viewId = R2.id.input_urs_pwd)
    private EditText pwdInput;
    @BindView(viewId = R2.id.tip)
    private TextView tipView;
    @BindView(viewId = R2.id.forget_pwd)
    private View forgetPwdButton;

    private String account;
    private int accountType;
    private CheckUrsAccountResult checkResult;

    public VerifyPwdPresenter(Activity activity, StepController controller, ViewGroup pluginRoot) {
        super(activity, controller, pluginRoot);
    }

    @Override
    public String getStep() {
        return "verify_pwd";
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    protected void onInit() {
        super.onInit();

        pwdInput.addTextChangedListener(this);
        nextButton.setOnClickListener(this);
        forgetPwdButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == nextButton) {
            // Any type other than TYPE_EMAIL, including 0, is tracked as a mobile login.
            if (accountType == TYPE_EMAIL) {
                HubbleTracker.getInstance().trackEventWithProperty("loginButton", "type", "email");
                StatsReporter.recordEvent("Game_SDK_LoginClicks_mobile_mail");
            } else {
                HubbleTracker.getInstance().trackEventWithProperty("loginButton", "type", "mobile");
                StatsReporter.recordEvent("Game_SDK_LoginClicks_mobile_pwd");
            }
            doLogin();
        } else if (view == forgetPwdButton) {
            // The recovery page depends on accountType; every non-email type gets the mobile page.
            if (accountType == TYPE_EMAIL) {
                HubbleTracker.getInstance().trackEventWithProperty("forgetPwd", "type", "email");
                StatsReporter.recordEvent("Game_SDK_LoginForgetPwdClicks_mail");
                UrlDispatcher.getInstance().dispatch(getActivity(), "https://reg.163.com/reg/reg_mob2_retake_pw.jsp");
            } else {
                HubbleTracker.getInstance().trackEventWithProperty("forgetPwd", "type", "mobile");
                StatsReporter.recordEvent("Game_SDK_LoginForgetPwdClicks_mobile");
                UrlDispatcher.getInstance().dispatch(getActivity(), "https://aq.reg.163.com/ydaq/index");
            }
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
        updateButtonState();
    }

    @Override
    public void onError(URSAPI ursapi, int statusCode, int errNo, String errMsg, Object err, Object userData) {
        // Log entries are tagged with VerifyCodeStep's class rather than this one.
        Logger.info(VerifyCodeStep.class, "ursapi:" + ursapi.toString()
                            + ", errorDescription:" + errMsg + ", code:" + errNo);
        // Only the two login APIs are handled; errors from any other URSAPI value are only logged.
        switch (ursapi) {
            case MOBILE_LOGIN:
            case LOGIN:
                showErrorForCode(errNo);
                break;
        }
    }

    @Override
    public void onSuccess(URSAPI ursapi, Object result, Object userData) {
        Logger.info(VerifyCodeStep.class, "ursapi:" + ursapi.toString() + ", response:" + result
                + ", o1:" + userData);
        switch (ursapi) {
            case MOBILE_LOGIN:
            case LOGIN:
                onLoginSuccess();
                break;
        }
    }

    private void showErrorForCode(int errCode) {
        // Hides the progress that doLogin showed before the request.
        hideProgress();

        // Any code not listed below, such as errNo 500, falls back to request_error.
        int messageId = R.string.request_error;

        switch (errCode) {
            case 413:
            case 460:
                messageId = R.string.pwd_not_match;
                break;

            case 412:
            case 414:
            case 415:
            case 416:
            case 417:
            case 418:
            case 422:
            case 423:
            case 602:
                messageId = R.string.account_locked;
                break;

            case 419:
            case 460416:
            case 460417:
            case 460418:
            case 460419:
                messageId = R.string.login_too_frequently;
                break;

            case 609:
                messageId = R.string.login_error_must_msg_code;
                break;
        }

        // Clearing the field fires the text watcher, so Next becomes disabled again after every
        // error.
        pwdInput.setText("");
        ToastUtil2.showToast(getActivity(), messageId);
    }

    private boolean readArguments(Bundle args) {
        // The mobile key takes priority: when both keys are present, the account is treated as
        // mobile.
        account = args.getString(ExtraKeys.MOBILE_KEY);

        if (!TextUtils.isEmpty(account)) {
            accountType = TYPE_MOBILE;
        } else {
            account = args.getString(ExtraKeys.EMAIL_KEY);
            if (!TextUtils.isEmpty(account)) {
                accountType = TYPE_EMAIL;
            }
        }
        // checkResult is null when the bundle carries no value under that key.
        checkResult = (CheckUrsAccountResult) args.getSerializable(ExtraKeys
                .CHECK_MOBILE_RESULT_KEY);

        // True only when accountType has a non-zero value after reading.
        return accountType != 0;
    }

    private void showAccountHint() {
        int resId = accountType == TYPE_MOBILE ? R.string.soon_login_urs_mobile
                : R.string.soon_login_urs_email;
        // The account is passed as a format argument into the chosen hint string.
        String tip = getActivity().getString(resId, account);
        tipView.setText(tip);
        // Clearing the field also runs updateButtonState through the watcher; the explicit call
        // below covers the case where the field was already empty.
        pwdInput.setText("");
        updateButtonState();
    }

    private void doLogin() {
        showProgress(R.string.logining);
        String password = pwdInput.getText().toString();
        // MOBILE is used only for TYPE_MOBILE; every other type is sent as EMAIL.
        LoginOptions options = accountType == TYPE_MOBILE ? new LoginOptions(LoginOptions.AccountType.MOBILE)
                : new LoginOptions(LoginOptions.AccountType.EMAIL);
        // attach(this) registers this presenter, so the result returns through onSuccess or
        // onError.
        URSdk.attach(this).requestURSLogin(account, password, options);
    }

    private void updateButtonState() {
        int pwdLens = pwdInput.getText().length();
        // The only rule is a non-empty password; for example, a length of 1 already enables Next.
        nextButton.setEnabled(pwdLens > 0);
    }

    private void onLoginSuccess() {
        hideProgress();
        // Progress is hidden first, then the controller (the outer activity, or
        // LoginMethodPresenter when nested) completes the flow.
        getController().done();
    }

    @Override
    public void setBundle(Bundle bundle) {
        super.setBundle(bundle);
        // The hint and field reset only when an account was read; otherwise the earlier display
        // stays as it was.
        if (readArguments(bundle)) {
            showAccountHint();
        }
    }
}
