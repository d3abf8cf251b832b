/*
 * Form for binding a phone number, with a phone field, an SMS-code field, a submit button and a
 * VerificationCodeView that both shows the countdown and requests the code. Both buttons go
 * through onClick, which sends the request through the HTTP proxy with this view as its receiver.
 * The SMS error path stops the countdown so the user can ask again. A successful bind stores the
 * submitted number and notifies the IBindPhone listener.
 */
package im.yixin.sdk.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.yixin.sdk.base.utils.ProxyUtils;
import im.yixin.sdk.base.utils.ResourceUtils;
import im.yixin.sdk.base.utils.SessionUtils;
import im.yixin.sdk.base.utils.SystemUtils;
import im.yixin.sdk.base.utils.ToastUtils;
import im.yixin.sdk.services.bean.SmsCaptchaBean;
import im.yixin.sdk.ui.listener.IBindPhone;

public class YXBindPhoneView extends LinearLayout implements View.OnClickListener {

    private EditText mPhoneEt;
    private EditText mCodeEt;
    private VerificationCodeView mVerificationCodeView;
    private TextView mBindPhoneSubmit;

    private IBindPhone iBindPhone;

    /**
     * Captured at submit time so the success path stores the number that was sent, even if the
     * field is edited while the request is pending.
     */
    private String mSubmittedMobile;

    public YXBindPhoneView(Context context) {
        super(context);
        initView(context);
    }

    public YXBindPhoneView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public YXBindPhoneView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public YXBindPhoneView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context mContext) {
        LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(getContext(), "yixin_bind_phone_view"), this);

        mPhoneEt = (EditText) findViewById(ResourceUtils.getId(getContext(), "yixin_phone_et"));
        mCodeEt = (EditText) findViewById(ResourceUtils.getId(getContext(), "yixin_code_et"));

        mVerificationCodeView = (VerificationCodeView) findViewById(ResourceUtils.getId(getContext(), "yixin_verification_code_view"));

        mVerificationCodeView.setOnClickListener(this);

        mBindPhoneSubmit = (TextView) findViewById(ResourceUtils.getId(getContext(), "yixin_bind_phone_submit"));
        mBindPhoneSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mBindPhoneSubmit.getId() == v.getId()) {
            String mobile = mPhoneEt.getText().toString();
            String verifyCode = mCodeEt.getText().toString();
            // Only emptiness is checked here; an empty phone or code shows a toast and sends
            // nothing.
            if (TextUtils.isEmpty(mobile)) {
                ToastUtils.show("手机号不能为空");
                return;
            }
            if (TextUtils.isEmpty(verifyCode)) {
                ToastUtils.show("请输入正确的验证码");
                return;
            }
            mSubmittedMobile = mobile;
            // "bind" and "5" are fixed request values, sent along with the session, the saved
            // login password, device info and a millisecond timestamp.
            ProxyUtils.getHttpProxy().bindOrUpdateUserPhone(YXBindPhoneView.this, "member/bindOrUpdateUserPhone", SessionUtils.getSession(), mobile, verifyCode, "bind", SessionUtils.getLoginPassword(), "5", SystemUtils.getDeviceInfo(), String.valueOf(System.currentTimeMillis()));
        } else if (mVerificationCodeView.getId() == v.getId()) {
            // Taps during a running countdown are ignored, so at most one code request goes out
            // per countdown.
            if (mVerificationCodeView.isTaskRun()) {
                return;
            }
            // The countdown starts before the request is sent and does not wait for the request to
            // succeed.
            mVerificationCodeView.start();
            ProxyUtils.getHttpProxy().sentSmsCaptcha(this, "member/sentSmsCaptcha/ntoken", SessionUtils.getSession(), mPhoneEt.getText().toString(), "110");
        }
    }

    /**
     * 刷新 短信发送
     */
    private void refreshSentSmsCaptcha(SmsCaptchaBean smsCaptchaBean) {
        ToastUtils.show("发送成功");
    }

    /**
     * 短信发送错误
     */
    private void sentSmsCaptchaError(Integer errorCode, String errorMessage) {
        // stop() resets the button to its idle text and isTaskRun to false, so the next tap can
        // request a code again.
        mVerificationCodeView.stop();
        ToastUtils.show(errorMessage);
    }

    public void showErrorMessage(Integer errorCode, String errorMessage) {
        ToastUtils.show(errorMessage);
    }

    private void refreshBindOrUpdateUserPhone(SmsCaptchaBean smsCaptchaBean) {
        // Stores the number that was submitted for binding.
        SessionUtils.putMobile(mSubmittedMobile);
        // iBindPhone is used without a null check, so setBindListener must have been called before
        // a bind succeeds.
        iBindPhone.onBindSuccess();
    }

    public void setBindListener(IBindPhone bindPhone) {
        iBindPhone = bindPhone;
    }
}
