/*
 * Collects a mobile number and an SMS code and submits them for verification. Tapping the code
 * button checks the number, starts a 60-second countdown on the button and requests a code; if the
 * request fails, the countdown resets. A verified code, or the skip button shown from the third
 * code request on, leaves the screen. When opened from login it asks AuthManager for the account
 * and finishes once one arrives, and the back key is ignored.
 */
package im.yixin.gamesdk.authorization.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import im.yixin.common.localaction.UrlDispatcher;
import im.yixin.common.util.PhoneNumberUtil;
import im.yixin.common.util.ToastUtil2;
import im.yixin.common.widget.ViewId;
import im.yixin.game.sdk.core.R;
import im.yixin.game.sdk.core.R2;
import im.yixin.gamesdk.activity.BaseActivity;
import im.yixin.gamesdk.api.YXGameCallbackListener;
import im.yixin.gamesdk.authorization.AccountCallback;
import im.yixin.gamesdk.authorization.AuthManager;
import im.yixin.gamesdk.meta.GameAccount;
import im.yixin.gamesdk.net.SdkConfig;
import im.yixin.gamesdk.net.TaskRunner;
import im.yixin.gamesdk.request.FormRequest;
import im.yixin.gamesdk.plugin.PluginHost;
import im.yixin.gamesdk.tracker.HubbleTracker;
import im.yixin.gamesdk.tracker.StatsReporter;

/**
 * 验证/设置手机号 
 */
public class SetUserMobileActivity extends BaseActivity implements TextWatcher, View.OnClickListener, AccountCallback {

    private static final String EXTRA_FROM_LOGIN = "from_login";
    /**
     * Countdown length in milliseconds. Every resetSmsCode sets liveTime back to this value.
     */
    private static final int CUT_DOWN_TIME = 60000;
    
    private static final int GIVE_UP_TIME = 3 ;
    private int reTryTime = 0;
    // 计时循环变量
    private long liveTime = CUT_DOWN_TIME;

    private Handler handler = new Handler();
    /**
     * The runnable reschedules itself before touching the UI. So on the run that reaches zero, the
     * next tick is already queued, and resetSmsCode's removeCallbacksAndMessages cancels it. The
     * first tick runs at once from startSmsCode: 60000 becomes 59000 and shows "59秒". The sixtieth
     * tick reaches 0 and resets the button.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(timerRunnable, 1000);
            liveTime = liveTime - 1000;
            // "ss" formats the remaining milliseconds as two-digit seconds; for example 9000 gives
            // "09".
            CharSequence cs = DateFormat.format("ss", SetUserMobileActivity.this.liveTime);
            smsCodeBtn.setText(cs + "秒");
            if (liveTime == 0) {
                resetSmsCode();
            }
        }
    };

    private boolean fromLogin;
    @ViewId(R2.id.login_selector_frame)
    private View frame;
    @ViewId(R2.id.title)
    private TextView title;

    @ViewId(R2.id.next_btn)
    private View submit;

    @ViewId(R2.id.skip)
    private TextView skipBtn;

    @ViewId(R2.id.help)
    private TextView helpBtn;

    @ViewId(R2.id.mobile)
    private EditText inputMobile;

    @ViewId(R2.id.sms_code_edt)
    private EditText smsCodeEdt;
    @ViewId(R2.id.sms_code_btn)
    private TextView smsCodeBtn;

    public static void start(Context context) {
        // With no flag given, callers get the login behaviour: back is ignored and the account is
        // looked up on leaving.
        start(context, true);
    }

    public static void start(Context context, boolean fromLogin) {
        Intent i = new Intent(context, SetUserMobileActivity.class);
        i.putExtra(EXTRA_FROM_LOGIN, fromLogin);
        // If the extra is absent, onCreate reads fromLogin as false.
        PluginHost.startActivity(context, i);
    }

    private void updateUI() {
        String mobile = inputMobile.getText().toString();
        // Submit is enabled only for a number PhoneNumberUtil accepts. The SMS code is checked
        // later, in verifyCode.
        submit.setEnabled(PhoneNumberUtil.isMobileNumber(mobile));
    }

    private void verifyCode() {
        FormRequest.FormRequestBuilder requestDef = new FormRequest.FormRequestBuilder<>();
        final String mobile = inputMobile.getText().toString();
        String smsCode = smsCodeEdt.getText().toString();
        // The empty-code check runs first, so when both fields are wrong the user sees the code
        // error.
        if (TextUtils.isEmpty(smsCode)) {
            ToastUtil2.showToast(this, R.string.input_mobile_code_error);
            return;
        }
        if (!PhoneNumberUtil.isMobileNumber(mobile)) {
            ToastUtil2.showToast(this, R.string.input_mobile_error);
            return;
        }

        requestDef.setUrl(SdkConfig.Urls.verifyCodeUrl(mobile, smsCode));
        requestDef.setListener(new YXGameCallbackListener<Void>() {
            @Override
            public void callback(int errorCode, Void result) {
                // Any non-zero errorCode shows the same code-error toast.
                if (errorCode == 0) {
                    onSuccessLeave();
                } else {
                    ToastUtil2.showToast(SetUserMobileActivity.this, R.string.input_mobile_code_error);
                }
            }
        });
        TaskRunner.submitBuilder(requestDef);

    }

    private void sendCode(final String mobile) {
        FormRequest.FormRequestBuilder requestDef = new FormRequest.FormRequestBuilder<>();
        requestDef.setUrl(SdkConfig.Urls.sendCodeUrl(mobile));
        requestDef.setListener(new YXGameCallbackListener<Void>() {
            @Override
            public void callback(int errorCode, Void result) {
                if (errorCode == 0) {
                    ToastUtil2.showToast(SetUserMobileActivity.this, String.format(getString(R.string.request_verify_code_success), mobile));
                } else {
                    // The countdown stops so the user can request a new code at once.
                    resetSmsCode();
                    ToastUtil2.showToast(SetUserMobileActivity.this, R.string.request_error);
                }
            }
        });
        TaskRunner.submitBuilder(requestDef);
    }

    private void onSuccessLeave() {
        // From login, the activity registers itself through getAccount(this) and waits for
        // onGetAccount before finishing. Opened from anywhere else, it closes at once.
        if (fromLogin) {
            AuthManager.getInstance().getAccount(this);
            AuthManager.getInstance().checkUserMobile();
        } else {
            finish();
        }
    }

    @Override
    protected int layout() {
        return R.layout.set_user_mobile_layout;
    }

    @Override
    public void onBackPressed() {
        if (fromLogin) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == submit) {
            HubbleTracker.getInstance().trackEvent("mobileSubmit");
            StatsReporter.recordEvent("Game_SDK_PhoneSubmitClicks");
            verifyCode();
        } else if (v == smsCodeBtn) {
            String mobile = inputMobile.getText().toString();
            if (!PhoneNumberUtil.isMobileNumber(mobile)) {
                ToastUtil2.showToast(this, R.string.input_mobile_error);
            } else {
                startSmsCode();
                sendCode(mobile);

                // reTryTime has already been incremented by startSmsCode, so with GIVE_UP_TIME at
                // 3 the skip button appears on the third send.
                if (reTryTime >= GIVE_UP_TIME) {
                    skipBtn.setVisibility(View.VISIBLE);
                }
            }
        } else if (v == helpBtn) {

            UrlDispatcher.getInstance().dispatch(this, getString(R.string.login_problem_entry_url));

        } else if (v == skipBtn) {

            onSuccessLeave();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AuthHelper.adjustViewLayout(frame);
        
        fromLogin = getIntent().getBooleanExtra(EXTRA_FROM_LOGIN, false);
        // With no token state, loginType is "" and neither tracking event fires.
        String loginType = AuthManager.getInstance().getTokenManager().getTokenState() != null ? AuthManager.getInstance().getTokenManager().getTokenState().getType() : "";
        if (!TextUtils.isEmpty(loginType)) {
            HubbleTracker.getInstance().trackEventWithProperty("PhoneSubmitShow", "logintype", loginType);
            StatsReporter.recordEvent("Game_SDK_PhoneSubmitShow");
        }
        
        title.setText(R.string.input_mobile);
        submit.setOnClickListener(this);

        skipBtn.setOnClickListener(this);
        smsCodeBtn.setOnClickListener(this);
        helpBtn.setOnClickListener(this);

        inputMobile.addTextChangedListener(this);
        updateUI();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown ticks so timerRunnable does not update views after destroy.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateUI();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }


    @Override
    public void onGetAccount(GameAccount account) {
        // Unregisters first so this runs once. It finishes only when an account arrived; a null
        // account keeps the screen open.
        AuthManager.getInstance().removeAccountCallback(this);
        if (account != null) {
            finish();
        }
    }

    public void resetSmsCode() {
        liveTime = CUT_DOWN_TIME;
        // Cancels the tick that is already queued. setText below then replaces the last countdown
        // text.
        handler.removeCallbacksAndMessages(null);
        smsCodeBtn.setClickable(true);
        smsCodeBtn.setText(getString(R.string.send_verify_code));
    }

    public void startSmsCode() {
        reTryTime++;
        handler.post(timerRunnable);
        // Ignores further taps until resetSmsCode makes the button clickable again.
        smsCodeBtn.setClickable(false);
    }
}
