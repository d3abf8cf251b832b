/*
 * Collects a real name and ID card number, sends them for verification, and on success completes
 * login through the SDK listener. getInstance hands out one shared dialog. The owning Activity
 * sits in a static field that every constructor call overwrites, so onCreate and the toasts use
 * the Activity of the most recently built dialog. The user cannot cancel the dialog, and it closes
 * only in refreshRealName.
 */
package im.yixin.sdk.ui.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import im.yixin.sdk.YxSdk;
import im.yixin.sdk.base.utils.ProxyUtils;
import im.yixin.sdk.base.utils.ResourceUtils;
import im.yixin.sdk.base.utils.RuleUtils;
import im.yixin.sdk.base.utils.SessionUtils;
import im.yixin.sdk.base.utils.ToastUtils;
import im.yixin.sdk.services.bean.SmsCaptchaBean;
import im.yixin.sdk.services.bean.YxLogincallBack;

public class RealNameDialog extends Dialog {
    private static final String TAG = "RealNameDialog";
    public RealNameDialog(Activity context) {
        super(context, ResourceUtils.getStyleId(context,"YxDialog.Common"));
        RealNameDialog.context = context;
    }

    private static Activity context;
    private static RealNameDialog mRealNameDialog;
    /**
     * isDestroyed needs API 17, which this annotation declares.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static RealNameDialog getInstance(Activity mContext){
        // A new dialog is built when none exists, when the saved Activity is null, when the
        // caller's Activity class name differs from the saved one, or when the saved Activity is
        // destroyed. Otherwise the same instance is reused.
        if (mRealNameDialog == null
                || context == null
                || !mContext.getLocalClassName().equals(context.getLocalClassName())|| context.isDestroyed()) {
            mRealNameDialog = new RealNameDialog(mContext);
     }
        Log.d(TAG, "getInstance() called with: mContext = [" + mContext + "]");
        return mRealNameDialog;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(context,"yixin_sdk_dialog_anti_addiction"));
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initView();
        initListener();
    }

    private void showErrorMessage(Integer status, String msg) {
        ToastUtils.show(msg, context);
    }

    private void initListener() {

        mSdk_tvbutton_realname_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String name = mSdk_et_user_realname.getText().toString().trim();
                    String cardNum = mSdk_et_user_cardnumber.getText().toString().trim();
                    // If either check throws, its message is shown as a toast and no request is
                    // sent.
                    RuleUtils.checkEmpty(name, "姓名不能为空");
                    RuleUtils.checkUserCardRegex(cardNum);
                    ProxyUtils.getHttpProxy().realName(RealNameDialog.this, "member/realName", SessionUtils.getSession(), name, cardNum, System.currentTimeMillis() + "");
                } catch (Exception e) {
                    ToastUtils.show(e.getMessage(), context);
                }
            }
        });

    }

    private EditText mSdk_et_user_realname;
    private EditText mSdk_et_user_cardnumber;
    private TextView mSdk_tvbutton_realname_commit;

    private void refreshRealName(SmsCaptchaBean data) {
        if (TextUtils.equals("1", data.getCode())) {

            // substring(6, 14) takes the eight characters at indexes 6 to 13 of the trimmed card
            // number, for example characters 7 to 14 of an 18-character entry. These go to the
            // callback. An entry shorter than 14 characters throws StringIndexOutOfBoundsException
            // here.
            String substring = mSdk_et_user_cardnumber.getText().toString().trim().substring(6, 14);
            String name = mSdk_et_user_realname.getText().toString().trim();
            ToastUtils.show("实名认证成功", context);
            SessionUtils.putRealFlag("1");
            SessionUtils.putUserId(data.getData().uid);
            SessionUtils.putAge(data.getData().age);//年龄
            SessionUtils.putBirthday(mSdk_et_user_cardnumber.getText().toString().trim());
            SessionUtils.putRealName(mSdk_et_user_realname.getText().toString().trim());
            // The dialog closes before the listener callback, and the callback is built from the
            // session values written just above.
            dismiss();
            YxLogincallBack back = new YxLogincallBack(SessionUtils.getUserId(), SessionUtils.getUserAccount(), SessionUtils.getSession(), SessionUtils.isRealFlag(),substring,data.getData().age);
            YxSdk.getInstance().getSdkEventListener().onLoginSuccess(back);
            YxSdk.getInstance().outTimeout();
            YxSdk.getInstance().scheduleTimeout();

        } else {
            // A failed verification also closes the dialog, so another try needs the dialog to be
            // shown again.
            dismiss();
            ToastUtils.show(data.getMsg(), context);

        }
    }

    private void initView() {
        mSdk_et_user_realname = (EditText) findViewById(ResourceUtils.getId(context,"yixin_sdk_et_user_realname"));
        mSdk_et_user_cardnumber = (EditText) findViewById(ResourceUtils.getId(context,"yixin_sdk_et_user_cardnumber"));
        mSdk_tvbutton_realname_commit = (TextView) findViewById(ResourceUtils.getId(context,"yixin_sdk_tvbutton_realname_commit"));

    }
}
