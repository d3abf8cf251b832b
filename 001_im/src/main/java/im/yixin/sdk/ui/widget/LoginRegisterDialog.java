/*
 * Runs account login and username registration inside one dialog that the user cannot cancel,
 * switching between a login panel and a registration panel. onCreate binds the views, makes this
 * class the click listener for every button, then fills in the saved account and password and
 * loads the login history from UserDao. onClick checks input with RuleUtils and sends requests
 * through the HTTP proxy, passing this dialog along. The refresh methods take the result beans,
 * write session values through SessionUtils, and then either report success to the SDK listener or
 * open RealNameDialog. Registration takes two requests: an existence check, and a registration
 * that is sent only when that check does not report the name as taken.
 */
package im.yixin.sdk.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.yixin.sdk.YxSdk;
import im.yixin.sdk.base.utils.IntentUtils;
import im.yixin.sdk.base.utils.JsonUtils;
import im.yixin.sdk.base.utils.ProxyUtils;
import im.yixin.sdk.base.utils.ResourceUtils;
import im.yixin.sdk.base.utils.RuleUtils;
import im.yixin.sdk.base.utils.SessionUtils;
import im.yixin.sdk.base.utils.SystemUtils;
import im.yixin.sdk.base.utils.ToastUtils;
import im.yixin.sdk.services.bean.LoginBean;
import im.yixin.sdk.services.bean.LoginData;
import im.yixin.sdk.services.bean.LoginHistoryBean;
import im.yixin.sdk.services.bean.SmsCaptchaBean;
import im.yixin.sdk.services.bean.YxLoginErrorMsg;
import im.yixin.sdk.services.bean.YxLogincallBack;
import im.yixin.sdk.services.db.UserDao;
import im.yixin.sdk.ui.activity.WebViewActivity;
import im.yixin.sdk.ui.adapter.LoginHistoyAdapter;

import java.util.List;

public class LoginRegisterDialog extends Dialog implements View.OnClickListener {

    private Activity context;

    public LoginRegisterDialog(Activity context) {
        super(context, ResourceUtils.getStyleId(context, "YxDialog.Common"));
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(context, "yixin_sdk_dialog_login_layout"));
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // initView must run first, because initListener and initData use the view fields it fills;
        // any other order would throw NullPointerException.
        initView();
        initListener();
        initData();
    }

    private void initListener() {
        // All buttons share this one listener; onClick tells them apart by view id.
        mSdkPwdForget.setOnClickListener(this);
        mSdkTvLoginCommit.setOnClickListener(this);//登录
        mSdkTvbuttonFastRegister.setOnClickListener(this);//注册
        mSdkShowAllLoginHistory.setOnClickListener(this);//显示登陆历史列表
        mSdkTvbuttonBackLoginUsername.setOnClickListener(this);//回到登录界面--由注册界面返回
        mSdkTvbuttonRegistUsername.setOnClickListener(this);//确认注册
        mHidePwd.setOnClickListener(this);
    }

    private LinearLayout mSdkLoginLlLayout;
    private EditText mSdkEtUserAcount;
    private EditText mSdkEtLoginPassword;

    private ImageView mHidePwd;
    private TextView mSdkTvLoginCommit;
    private TextView mSdkTvbuttonFastRegister;
    private RelativeLayout mSdkShowAllLoginHistory;

    private RelativeLayout mSdkLlLoginAccountLayout;

    private LinearLayout mSdkRegisterUsernameLayout;
    private EditText mSdkRtRegisterUserName;
    private EditText mSdkEtRegisterUsernamePassword;
    private EditText mSdkEtRegisterUsernamePasswordConfirm;
    private TextView mSdkTvbuttonBackLoginUsername;
    private TextView mSdkTvbuttonRegistUsername;
    private TextView mSdkPwdForget;

    private void initView() {
        mSdkLoginLlLayout = (LinearLayout) findViewById(ResourceUtils.getId(context, "yixin_sdk_login_ll_layout"));
        mSdkEtUserAcount = (EditText) findViewById(ResourceUtils.getId(context, "yixin_sdk_et_user_account"));
        mSdkEtLoginPassword = (EditText) findViewById(ResourceUtils.getId(context, "yixin_sdk_et_login_password"));
        mHidePwd = (ImageView) findViewById(ResourceUtils.getId(context, "yixin_hide_pwd"));
        mSdkTvLoginCommit = (TextView) findViewById(ResourceUtils.getId(context, "yixin_sdk_tv_login_commit"));
        mSdkTvbuttonFastRegister = (TextView) findViewById(ResourceUtils.getId(context, "yixin_sdk_tvbutton_fast_register"));
        mSdkShowAllLoginHistory = (RelativeLayout) findViewById(ResourceUtils.getId(context, "yixin_sdk_show_all_login_history"));
        mSdkLlLoginAccountLayout = (RelativeLayout) findViewById(ResourceUtils.getId(context, "yixin_sdk_ll_login_account_layout"));

        mSdkRegisterUsernameLayout = (LinearLayout) findViewById(ResourceUtils.getId(context, "yixin_sdk_register_username_layout"));
        mSdkRtRegisterUserName = (EditText) findViewById(ResourceUtils.getId(context, "yixin_sdk_et_register_user_name"));
        mSdkEtRegisterUsernamePassword = (EditText) findViewById(ResourceUtils.getId(context, "yixin_sdk_et_register_username_password"));
        mSdkEtRegisterUsernamePasswordConfirm = (EditText) findViewById(ResourceUtils.getId(context, "yixin_sdk_et_register_username_password_confirm"));
        mSdkTvbuttonBackLoginUsername = (TextView) findViewById(ResourceUtils.getId(context, "yixin_sdk_tvbutton_back_login_username"));
        mSdkTvbuttonRegistUsername = (TextView) findViewById(ResourceUtils.getId(context, "yixin_sdv_tvbutton_register_login_username"));

        mSdkPwdForget = (TextView) findViewById(ResourceUtils.getId(context, "yixin_sdk_tv_button_forget_pwd"));
    }

    private List<LoginHistoryBean> mHistoryBeanList;


    private void initData() {
        mSdkEtUserAcount.setText(SessionUtils.getUserAccount());
        mSdkEtLoginPassword.setText(SessionUtils.getLoginPassword());
        // The DAO is created only once, so a later initData reuses the same instance that
        // refreshLogin writes to and that the history adapter receives.
        if (mUserDao == null) {
            mUserDao = new UserDao(context);
        }
        // This list is the in-memory history; refreshLogin adds new accounts to its front, so the
        // dropdown shows a fresh login without reloading.
        mHistoryBeanList = mUserDao.findAll();
    }

    private void showErrorMessage(Integer status, String msg) {
        ToastUtils.show(msg, context);
    }

    /**
     * Drops the login history below the given view, sized from that view. The width is the anchor
     * width minus 80 px. The height is three anchor heights when there are more than three
     * entries, and wraps its content otherwise. For example, a 600x120 px anchor with five entries
     * gives a 520x360 px popup. An empty list returns before anything is shown, while a null list
     * falls through to the wrap-content branch.
     */
    private void showAllUser(View view) {

        View popupView = View.inflate(context, ResourceUtils.getLayoutId(context, "yixin_sdk_login_history_layout"), null);
        ListView listView = (ListView) popupView.findViewById(ResourceUtils.getId(context, "sdk_list_login_history"));

        PopupWindow popupWindow = new PopupWindow(context, null, ResourceUtils.getStyleId(context,"YxDialog.Loading"));
        popupWindow.setContentView(popupView);
        popupWindow.setWidth(view.getWidth() - 80);

        if (mHistoryBeanList != null && mHistoryBeanList.size() > 3) {
            popupWindow.setHeight(view.getHeight() * 3);
        } else if (mHistoryBeanList != null && mHistoryBeanList.size() == 0) {
            return;
        } else {
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        }
        // With outside touch enabled, a tap outside the popup closes only the popup and leaves the
        // dialog open.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(view, 30, 0);

        int[] a = new int[2];
        view.getLocationOnScreen(a);
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, a[0] + view.getWidth() - 100, a[1]);//控制PopupWindow
        // The adapter gets the same list, DAO and popup that this method uses.
        LoginHistoyAdapter loginHistoyAdapter = new LoginHistoyAdapter(context, mHistoryBeanList, mUserDao, popupWindow);
        listView.setAdapter(loginHistoyAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking an entry copies its saved username and password into the login fields,
                // so the next login click sends that account.
                if (mHistoryBeanList != null && mHistoryBeanList.size() > 0) {
                    mSdkEtUserAcount.setText(mHistoryBeanList.get(position).getUsername());
                    mSdkEtLoginPassword.setText(mHistoryBeanList.get(position).getUserpwd());
                    popupWindow.dismiss();
                }

            }
        });

    }

    private String mAccount;
    private String mPwd;
    private String mUserName;
    private String mPassWord;
    private String mRegisterPwd;

    @Override
    public void onClick(View v) {
        try {
            // Each branch checks its field for null before comparing ids, so a view missing from
            // the layout never matches.
            if (mSdkTvLoginCommit != null && v.getId() == mSdkTvLoginCommit.getId()) {//登录
                // Login is refused with a toast while agreeOrOpposeRules is false; the field
                // starts as true.
                if (!agreeOrOpposeRules) {
                    ToastUtils.show("请勾选用户协议后进入游戏",context);
                   return ;
                }

                // The trimmed inputs are kept in mAccount and mPwd because refreshLogin saves
                // exactly these values to the session and history, not values from the server.
                mAccount = mSdkEtUserAcount.getText().toString().trim();
                mPwd = mSdkEtLoginPassword.getText().toString().trim();
                // If a check throws, the catch at the end of onClick shows its message and the
                // login request is never sent.
                RuleUtils.checkUsername(mAccount);
                RuleUtils.checkEmpty(mPwd, "密码不能为空");
                ProxyUtils.getHttpProxy().login(LoginRegisterDialog.this, "member/login/nst", SessionUtils.getChannelId(context), mAccount, mPwd, System.currentTimeMillis() + "", SystemUtils.getDeviceInfo(), SystemUtils.getImei(context), "5");

            } else if (mSdkTvbuttonFastRegister != null && v.getId() == mSdkTvbuttonFastRegister.getId()) {//注册layout
                // Switching panels only changes visibility, so text typed in either panel stays
                // when the user moves back and forth.
                mSdkLoginLlLayout.setVisibility(View.GONE);
                mSdkRegisterUsernameLayout.setVisibility(View.VISIBLE);

            } else if (mSdkShowAllLoginHistory != null && v.getId() == mSdkShowAllLoginHistory.getId()) {
                showAllUser(mSdkLlLoginAccountLayout);

            } else if (mSdkTvbuttonBackLoginUsername != null && v.getId() == mSdkTvbuttonBackLoginUsername.getId()) {//回到登录
                mSdkLoginLlLayout.setVisibility(View.VISIBLE);
                mSdkRegisterUsernameLayout.setVisibility(View.GONE);

            } else if (mSdkTvbuttonRegistUsername != null && v.getId() == mSdkTvbuttonRegistUsername.getId()) {//立即注册
                // The name and password are kept in fields because refreshAccountOrPhoneExist
                // sends them in the later registration and refreshRegistByUserName saves the
                // password. Editing the inputs after the click does not change what gets
                // registered.
                mUserName = mSdkRtRegisterUserName.getText().toString().trim();
                mPassWord = mSdkEtRegisterUsernamePassword.getText().toString().trim();
                String checkPassword = mSdkEtRegisterUsernamePasswordConfirm.getText().toString().trim();
                // The checks run in order and the first one that throws ends the click. The
                // existence check is sent only when all of them pass.
                RuleUtils.checkAllNumber(mUserName, "用户名不能是纯数字");
                RuleUtils.checkUsername(mUserName);
                RuleUtils.checkAllSame(mPassWord);
                RuleUtils.checkAllNumber(mPassWord);
                RuleUtils.checkPwdLength(mPassWord);
                RuleUtils.checkPwdIsEqual(mPassWord, checkPassword);


                ProxyUtils.getHttpProxy().accountOrPhoneExist(LoginRegisterDialog.this, "member/accountOrPhoneExist/ntoken", SessionUtils.getChannelId(context), mUserName, System.currentTimeMillis());

            } else if (mHidePwd != null && v.getId() == mHidePwd.getId()) {
                // The icon's selected state serves as the toggle: selected shows the login
                // password as plain text, unselected masks it. The registration password fields
                // are not affected.
                boolean selected = mHidePwd.isSelected();
                mHidePwd.setSelected(!selected);
                mSdkEtLoginPassword.setTransformationMethod(mHidePwd.isSelected()?HideReturnsTransformationMethod.getInstance():PasswordTransformationMethod.getInstance());

            }else if (mSdkPwdForget != null && v.getId() == mSdkPwdForget.getId()) {
                IntentUtils.startAty(context, WebViewActivity.class,"URL","https://api.gamesdk.example/view/html/serviceCenter.html?");
            }
        } catch (Exception e) {
            // Failed checks and any other exception from a branch end here as a toast of the
            // exception message; nothing is rethrown.
            ToastUtils.show(e.getMessage(), context);
        }
    }

    private void refreshSentSmsCaptcha(SmsCaptchaBean data) {
        // Only code "1" gives feedback; any other code is ignored without a message.
        if ("1".equals(data.getCode())) {
            ToastUtils.show("发送成功", context);
        }
    }

    private void refreshAccountOrPhoneExist(SmsCaptchaBean data) {
        // Code "1" stops registration with an "account already exists" toast. Any other code goes
        // on to register with the name and password saved at click time.
        if ("1".equals(data.getCode())) {
            ToastUtils.show("该账号已存在", context);
        } else {
            ProxyUtils.getHttpProxy().registByUserName(LoginRegisterDialog.this, "member/registByUserName/nst", SessionUtils.getChannelId(context), mUserName, mPassWord, System.currentTimeMillis() + "", SystemUtils.getDeviceInfo(), SystemUtils.getImei(context), "5");
        }
    }

    private void refreshRegistByUserName(LoginBean data) {
        // On success the session is filled from the response, the mobile is set to an empty string
        // and the login state is set. RealNameDialog is then shown before this dialog closes, so a
        // registration always continues into real-name entry.
        if (TextUtils.equals("1", data.getCode())) {
            SessionUtils.putSession(data.getData().getToken());
            SessionUtils.putUserAccount(data.getData().getUserName());
            SessionUtils.putLoginPassword(mPassWord);
            SessionUtils.putMobile("");
            SessionUtils.putForceRealName("1".equals(data.getData().getForceRealName()));
            SessionUtils.putLoginData(JsonUtils.parserJson(data.getData()));
            SessionUtils.putUserId(data.getData().getUserId());
            YxSdk.getInstance().setLoginState(true);
            RealNameDialog.getInstance(context).show();
            dismiss();
        } else {
            // Integer.parseInt throws NumberFormatException if the response code is not numeric,
            // and this method does not catch it.
            YxSdk.getInstance().getSdkEventListener().onLoginFailed(new YxLoginErrorMsg(Integer.parseInt(data.getCode()), data.getMsg()));
        }
    }

    private void refreshLogin(LoginBean data) {
        if (TextUtils.equals("1", data.getCode())) {
            // A success code without a data object still counts as a failure and is reported with
            // status -1 before any session value is written.
            if (data.getData() == null) {
                YxSdk.getInstance().getSdkEventListener().onLoginFailed(new YxLoginErrorMsg(-1, "登录数据有误"));
                return;
            }
            LoginData loginData = data.getData();
            SessionUtils.putSession(loginData.getToken());
            // The session keeps the account and password the user typed, not values from the
            // response.
            SessionUtils.putUserAccount(mAccount + "");
            SessionUtils.putLoginPassword(mPwd);
            SessionUtils.putMobile(loginData.getMobile());
            // juageUser returns true only for a name not yet in the list, so each account is saved
            // once. Logging in again with a new password leaves the saved entry unchanged.
            if (juageUser(mAccount, mHistoryBeanList)) {
                mUserDao.addUser(mAccount, mPwd);
                // Index 0 puts the newest account at the top of the dropdown.
                mHistoryBeanList.add(0, new LoginHistoryBean(mAccount, mPwd));
            }
            SessionUtils.putRealFlag(loginData.getIsProve());
            SessionUtils.putAutomaticLogin(true);
            SessionUtils.putUserId(loginData.getUserId());
            SessionUtils.putAge(loginData.getAge());
            SessionUtils.putForceRealName("1".equals(loginData.getForceRealName()));
            SessionUtils.putLoginData(JsonUtils.parserJson(data.getData()));
            YxSdk.getInstance().setLoginState(true);

            // A verified account, with isProve "1", finishes login here: the listener gets the
            // callback, then outTimeout runs before scheduleTimeout. Otherwise RealNameDialog is
            // shown, and it reports login success once its own verification succeeds.
            if ("1".equals(loginData.getIsProve())) {
                YxLogincallBack callBack = new YxLogincallBack(loginData.getUserId(), loginData.getUserName(), loginData.getToken(), "1".equals(loginData.getIsProve()), loginData.getBirthday(),loginData.getAge());
                YxSdk.getInstance().getSdkEventListener().onLoginSuccess(callBack);
                YxSdk.getInstance().outTimeout();
                YxSdk.getInstance().scheduleTimeout();

            } else {
                RealNameDialog.getInstance(context).show();
            }
            // The dialog closes in both branches, after the real-name dialog has been shown when
            // needed.
            dismiss();
        } else {
            // A failure is reported to the listener and also shown as a toast; a non-numeric code
            // makes parseInt throw before either happens.
            YxSdk.getInstance().getSdkEventListener().onLoginFailed(new YxLoginErrorMsg(Integer.parseInt(data.getCode()), data.getMsg()));
            ToastUtils.show(data.getMsg());
        }
    }

    // Returns true when the name is not yet in the login history.
    private boolean juageUser(String name, List<LoginHistoryBean> historyBeanList) {
        // The search is a linear scan with exact, case-sensitive string comparison.
        boolean isSame = false;
        for (int i = 0; i < historyBeanList.size(); i++) {
            if (name.equals(historyBeanList.get(i).getUsername())) {
                return isSame;
            }
        }
        isSame = true;
        return isSame;
    }

    private boolean agreeOrOpposeRules = true;//用户协议
    private UserDao mUserDao;
    private static final int GET_CODE = 101;
    private String mPhone;
    private String mCode;
    private int time = 60;

}
