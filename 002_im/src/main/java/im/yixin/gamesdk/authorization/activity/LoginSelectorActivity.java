/*
 * Shows the grid of login methods after asking the server which login mode the app uses. App auth
 * info yields a single third-party authorizer; a 404 or 401 code, null info or no matching
 * authorizer yields the enabled common sources plus an old-user tip; other codes offer a retry. A
 * tapped item goes to the OAuth launcher, the account-center login screens or a third-party app
 * task kept in thirdAppAuth. On each resume that task is checked and its session exchanged for a
 * token. The activity registers as an AccountCallback in onCreate, finishes when an account
 * arrives, and unregisters in onDestroy.
 */
package im.yixin.gamesdk.authorization.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.common.dialog.DialogFactory;
import im.yixin.common.log.Logger;
import im.yixin.common.image.ImageLoader2;
import im.yixin.common.util.AppEnvironment;
import im.yixin.common.util.ClipboardUtils;
import im.yixin.common.util.ScreenUtil;
import im.yixin.common.util.SdkUtil;
import im.yixin.common.util.TimeUtil;
import im.yixin.common.util.ToastUtil2;
import im.yixin.common.widget.ViewId;
import im.yixin.game.sdk.core.R;
import im.yixin.game.sdk.core.R2;
import im.yixin.gamesdk.activity.BaseActivity;
import im.yixin.gamesdk.api.YXGameCallbackListener;
import im.yixin.gamesdk.api.YXGameRequestListener;
import im.yixin.gamesdk.authorization.AccountCallback;
import im.yixin.gamesdk.authorization.AuthManager;
import im.yixin.gamesdk.authorization.LoginLauncher;
import im.yixin.gamesdk.authorization.UrsAuthManager;
import im.yixin.gamesdk.authorization.source.AbstractOAuthSource;
import im.yixin.gamesdk.authorization.source.OAuthSource;
import im.yixin.gamesdk.authorization.source.OAuthSources;
import im.yixin.gamesdk.authorization.source.ResOAuthSource;
import im.yixin.gamesdk.authorization.activity.email.UrsEmailLoginActivity;
import im.yixin.gamesdk.authorization.activity.mobile.UrsMobileLoginActivity;
import im.yixin.gamesdk.authorization.activity.wap.WapOAuthActivity;
import im.yixin.gamesdk.authorization.activity.wap.WapOAuthTarget;
import im.yixin.gamesdk.authorization.login.AuthLoginHandler;
import im.yixin.gamesdk.authorization.model.AppAuthInfo;
import im.yixin.gamesdk.authorization.model.TokenInfo;
import im.yixin.gamesdk.net.SdkConfig.Urls;
import im.yixin.gamesdk.net.TaskRunner;
import im.yixin.gamesdk.meta.GameAccount;
import im.yixin.gamesdk.parser.ResultParsers;
import im.yixin.gamesdk.plugin.PluginHost;
import im.yixin.gamesdk.request.HttpRequest2.HttpRequestBuilder;
import im.yixin.gamesdk.tracker.HubbleTracker;
import im.yixin.gamesdk.tracker.StatsReporter;
import im.yixin.util.SignatureUtil;

import java.lang.ref.WeakReference;

/**
 * 登录方式选择界面
 */
public class LoginSelectorActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, AccountCallback {
    private static final String TAG = "CoreLogin";
    @ViewId(id = R2.id.login_selector_frame)
    private View frame;
    @ViewId(id = R2.id.grid_view)
    private GridView gridView;
    @ViewId(id = R2.id.old_yx_user_tip)
    private TextView oldYXUserTip;

    /**
     * Backs both the adapter and the click handlers and is replaced as a whole by setLoginMethods.
     * It stays null until the login-mode reply arrives, so getCount reports 0 until then.
     */
    private OAuthSource[] loginMethods;
    private LoginMethodAdapter loginMethodAdapter;
    @ViewId(id = R2.id.copy_right)
    private View copyRight;
    /**
     * Set when a third-party app login starts so onResume can check its outcome after the user
     * returns. Cleared only after a successful token exchange.
     */
    private AuthLoginHandler thirdAppAuth;
    /**
     * Created on first use and reused, so showing it again only changes its message.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Message code for LoginHandler's delayed retries while the account center initializes.
     */
    private static final int MSG_ENSURE_URS = 0;
    private LoginHandler loginHandler;

    @Override
    protected int layout() {
        return R.layout.login_selector_acitvity;
    }

    @Override
    protected boolean shouldHideContentViewOnPause() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"call LoginSelectorActivity create");
        //初始化视图
        initViews();
        /**
         * 注册账号回调，获取到账号后关闭此界面
         */
        AuthManager.getInstance().getAccount(this);
        //统计
        StatsReporter.recordEvent("Game_SDK_LoginShow");
        HubbleTracker.getInstance().trackEvent("loginShow");

        //请求登录方式
        requestAppLoginMode();
    }

    /**
     * Runs before any request or click can arrive. The adapter starts empty, and loginHandler must
     * exist before launchUrsLogin or checkThirdAuthResult post to it.
     */
    private void initViews() {
        AuthHelper.adjustViewLayout(frame);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        loginMethodAdapter = new LoginMethodAdapter();
        gridView.setAdapter(loginMethodAdapter);
        loginHandler = new LoginHandler(this);
    }

    /**
     * 请求登录方式
     */
    private void requestAppLoginMode() {
        // Fetches the app's login mode. onPreRequest shows a progress dialog, and the callback
        // dismisses it before choosing how to fill the grid.
        HttpRequestBuilder builder = new HttpRequestBuilder();
        builder.setUrl(Urls.loginModeUrl());
        builder.setParser(ResultParsers.authAccountParser());
        builder.setListener(new YXGameRequestListener<AppAuthInfo>() {
            @Override
            public void callback(int extra, AppAuthInfo appAuthInfo) {
                LoginSelectorActivity.this.dismissProgressDialog();
                // extra 0 is success, and a null AppAuthInfo is still handled in authByMode. Any
                // code other than 0, 404 or 401 ends in the retry dialog.
                if (extra == 0) {
                    authByMode(appAuthInfo);
                } else if(extra == 404 || extra == 401) {
                    //普通登录
                    showCommonAuthType();
                } else {
                    showRetryDialog();
                }
            }

            @Override
            public void onPreRequest() {
                LoginSelectorActivity.this.showProgressDialog(R.string.request_auth_info);
            }
        });
        TaskRunner.submitBuilder(builder);
    }

    /**
     * A successful reply without auth info is treated the same as the 404/401 fallback.
     */
    private void authByMode(AppAuthInfo appAuthInfo) {
        if (appAuthInfo != null) {
            //显示第三方登录
            showThirdAuthType(appAuthInfo);
        } else {
            //普通登录
            showCommonAuthType();
        }
    }

    /**
     * UrsAuthManager is initialized before the sources are listed, so account-center items can
     * usually launch at once. launchUrsLogin re-initializes and retries if it is still not ready.
     */
    private void showCommonAuthType() {
        frame.setVisibility(View.VISIBLE);
        //初始化用户中心
        UrsAuthManager.initInstance();
        //设置授权列表
        setLoginMethods(OAuthSources.getEnabledSources());
        /**
         * 查询老用户提示所需的时间
         */
        checkGameUpdateToNCGTime();
    }

    /**
     * Asks the server for a time value read from the "result" key of the reply. The response code
     * is not checked; the tip is hidden only when the parsed value is null or 0.
     */
    private void checkGameUpdateToNCGTime() {
        HttpRequestBuilder builder = new HttpRequestBuilder();
        builder.setUrl(Urls.serverTimeUrl());
        //根据返回协议
        builder.setDataKey("result");
        builder.setParser(ResultParsers.longParser());
        builder.setListener(new YXGameCallbackListener<Long>() {
            @Override
            public void callback(int responseCode, Long ncgTime) {
                updateOldYXUserTip(ncgTime);
            }
        });
        TaskRunner.submitBuilder(builder);
    }

    /**
     * 更新老用户提示
     * @param ncgTime 为null或0时不显示
     */
    private void updateOldYXUserTip(Long ncgTime) {
        if (ncgTime == null || ncgTime == 0L) {
            oldYXUserTip.setVisibility(View.GONE);
        } else {
            oldYXUserTip.setVisibility(View.VISIBLE);
            // Builds the tip from the formatted date plus a clickable "click to login" span in
            // yx_color. The span and the whole view (through onClick) both launch the same OAuth
            // login.
            SpannableString string = ClipboardUtils.createClickableSpan(getString(R.string.old_yx_user_tip, TimeUtil.formatChineseDate(ncgTime))
                    , getString(R.string.click_to_login), getResources().getColor(R.color.yx_color),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View widget) {
                            LoginLauncher.launchOAuth(LoginSelectorActivity.this);
                        }
                    });
            oldYXUserTip.setText(string);
            oldYXUserTip.setOnClickListener(this);
        }

    }

    private void showThirdAuthType(AppAuthInfo appAuthInfo) {
        AbstractOAuthSource thirdAuthorizer = LoginLauncher.createAuthorizer(appAuthInfo);
        if (thirdAuthorizer != null) {
            frame.setVisibility(View.VISIBLE);
            setLoginMethods(thirdAuthorizer);
        } else {
            //普通登录
            showCommonAuthType();
            return;
        }
        copyRight.setVisibility(View.VISIBLE);
    }

    /**
     * The dialog cannot be cancelled, and back is disabled, so the user must either repeat the
     * request or close the selector.
     */
    private void showRetryDialog() {
        AlertDialog.Builder builder = DialogFactory.createAlertDialog(this);
        builder.setMessage(R.string.request_auth_info_failed);
        builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestAppLoginMode();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Sets the column count from the number of sources. For example, 2 sources give 2 columns; 5
     * sources give 3 columns in portrait and keep 4 otherwise. A null or empty array leaves the
     * columns unchanged and the grid empty. The adapter is notified in every case.
     */
    private void setLoginMethods(OAuthSource... sources) {
        loginMethods = sources;
        if (loginMethods != null && loginMethods.length != 0) {
            GridView targetGv;
            int numColumn = 4;
            //不足4个时平铺，否则ScreenUtil.isPortrait()为真时每行3个，不然每行4个
            if (loginMethods.length < numColumn) {
                targetGv = gridView;
                numColumn = loginMethods.length;
            } else {
                if (ScreenUtil.isPortrait()) {
                    targetGv = gridView;
                    numColumn = 3;
                } else {
                    targetGv = gridView;
                }
            }
            targetGv.setNumColumns(numColumn);
        }
        loginMethodAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the getAccount registration in onCreate, so an account arriving later no
        // longer reaches this destroyed activity.
        AuthManager.getInstance().removeAccountCallback(this);
    }

    @Override
    public void onGetAccount(GameAccount account) {
        // Any account, whichever login path produced it, closes the selector.
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == oldYXUserTip) {
            LoginLauncher.launchOAuth(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes loginMethods directly; the grid's items come from the same array, so
        // the index is in range. Checks run in order, and a source matching none of them does
        // nothing beyond the tracking event.
        OAuthSource loginSource = loginMethods[position];
        HubbleTracker.getInstance().trackEventWithProperty("loginType", "type", loginSource.getSecondary());
        if (OAuthSources.isYixin(loginSource)) {
            LoginLauncher.launchOAuth(this);
        } else if (OAuthSources.isUrsSource(loginSource)){
            //用户中心登录
            launchUrsLogin((ResOAuthSource) loginSource);
        } else if (OAuthSources.isAbstractSource(loginSource)) {
            launchChannelAppAuth((AbstractOAuthSource) loginSource);
        }
    }

    /**
     * getTask may return null, in which case nothing starts. A non-null task is kept so
     * checkThirdAuthResult can read its result on the next resume.
     */
    private void launchChannelAppAuth(AbstractOAuthSource loginSource) {
        thirdAppAuth = loginSource.getTask();
        if (thirdAppAuth != null) {
            thirdAppAuth.login(this);
        }
    }

    /**
     * If the account center is not ready, it re-initializes, posts the same source to LoginHandler
     * for another try in 500 ms, shows an "initing" dialog and returns. The handler calls back
     * into this method until initialization succeeds or the retry limit is reached.
     */
    private void launchUrsLogin(ResOAuthSource loginSource) {
        if (!UrsAuthManager.getInstance().isInitialized()) {
            //尝试重新初始化一次用户中心
            UrsAuthManager.initInstance();
            Message message = loginHandler.obtainMessage(MSG_ENSURE_URS, loginSource);
            loginHandler.sendMessageDelayed(message, 500L);
            showProgressDialog(R.string.initing);
            return;
        }
        // Closes the "initing" dialog left open by an earlier retry. Calling it when no dialog
        // exists does nothing.
        dismissProgressDialog();
        if (loginSource == null) {
            return;
        }
        // Each source kind records its own stats event and opens a matching screen: the mobile or
        // email login activities, or WapOAuthActivity with the matching WapOAuthTarget. A source
        // of none of these kinds launches nothing.
        if (loginSource.isMobile()) {
            StatsReporter.recordEvent("Game_SDK_LoginSelect_urs_mobile");
            //手机登录
            UrsMobileLoginActivity.start(this);
        } else if (loginSource.isEmail()) {
            StatsReporter.recordEvent("Game_SDK_LoginSelect_urs_mail");
            UrsEmailLoginActivity.start(this);
        } else if (loginSource.isQQ()) {
            StatsReporter.recordEvent("Game_SDK_LoginSelect_qq");
            //QQ登录
            WapOAuthActivity.start(this, WapOAuthTarget.QQ);
        } else if (loginSource.isWeibo()) {
            StatsReporter.recordEvent("Game_SDK_LoginSelect_weibo");
            //微博登录
            WapOAuthActivity.start(this, WapOAuthTarget.WEIBO);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Works only when the host app is debuggable; otherwise it returns false and the long
        // press is not consumed.
        Context context = PluginHost.getHostContext();
        if (!AppEnvironment.isAppDebuggable(context)) {
            return false;
        }
        if (OAuthSources.isYixin(loginMethods[position])) {
            // Fetches the game info from the server and shows the local package signature next to
            // the returned one, in a long toast and in the log. Returning true consumes the long
            // press.
            TaskRunner.execute(SdkUtil.fetchGameInfo(new YXGameCallbackListener<String>(){
                @Override
                public void callback(int responseCode, String signature) {
                    Context context = PluginHost.getHostContext();
                    String text = "当前游戏签名:" + SignatureUtil.getSign(
                            context, context.getPackageName()) + "\n服务器签名:" + signature;
                    ToastUtil2.showLongToast(LoginSelectorActivity.this, text);
                    Logger.log(text);
                }
            }));
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        //检测第三方授权结果
        checkThirdAuthResult();
    }

    /**
     * Called on every resume, including the first, but acts only when a third-party task exists
     * and reports itself available. The result is read 300 ms later through loginHandler rather
     * than immediately.
     */
    private void checkThirdAuthResult() {
        if (thirdAppAuth != null && thirdAppAuth.isAvailable()) {
            loginHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (thirdAppAuth.isAuthorized()) {
                        HubbleTracker.getInstance().trackEvent("AppLoginShow_Success");
                        StatsReporter.recordEvent("Game_SDK_AppLoginShowSuccess");
                        //拉取token
                        exchangeToken();
                    } else {
                        HubbleTracker.getInstance().trackEvent("AppLoginShow_Failed");
                        StatsReporter.recordEvent("Game_SDK_AppLoginShowFailed");
                        //重试提示对话框
                        showAuthThirdFailedDialog();
                    }
                }
            }, 300);
        }
    }

    /**
     * An empty channel name is treated as a failed authorization. Otherwise the channel picks the
     * token URL and the task's session is passed to the parser.
     */
    private void exchangeToken() {
        String channelName = thirdAppAuth.getChannelName();
        if (TextUtils.isEmpty(channelName)) {
            showAuthThirdFailedDialog();
            return;
        }
        showProgressDialog(R.string.authing);
        HttpRequestBuilder builder = new HttpRequestBuilder();
        builder.setUrl(Urls.accessTokenUrl(channelName, false));
        builder.setParser(ResultParsers.authorizationModelParser(thirdAppAuth.getSession()));
        builder.setListener(new YXGameCallbackListener<TokenInfo>() {
            @Override
            public void callback(int responseCode, TokenInfo tokenInfo) {
                if (responseCode == 0 && tokenInfo != null) {
                    // Stores the token and notifies AuthManager, then clears thirdAppAuth so a
                    // later resume does not exchange again. On failure the task is kept so the
                    // dialog's Retry can call login on it.
                    AuthManager.getInstance().getTokenManager().updateTokenEntry(tokenInfo, true);
                    AuthManager.getInstance().onTokenReady(LoginSelectorActivity.this);
                    LoginSelectorActivity.this.dismissProgressDialog();
                    resetThirdAuth();
                } else {
                    LoginSelectorActivity.this.dismissProgressDialog();
                    showAuthThirdFailedDialog();
                }
            }
        });
        TaskRunner.submitBuilder(builder);
    }

    private void resetThirdAuth() {
        thirdAppAuth = null;
    }

    /**
     * Not cancellable, like the retry dialog. Retry calls login on the same task again, and the
     * following resume checks its result once more; Cancel closes the selector.
     */
    private void showAuthThirdFailedDialog() {
        AlertDialog.Builder builder = DialogFactory.createAlertDialog(this);
        builder.setMessage(R.string.third_auth_failed);
        builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                thirdAppAuth.login(LoginSelectorActivity.this);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Back does nothing, so the selector closes only through a Cancel button or a received
     * account.
     */
    @Override
    public void onBackPressed() {
        //禁用返回键
    }

    /**
     * Static and holding the activity only weakly, so pending delayed retries do not keep a
     * finished activity alive. retryCount persists across retries for the life of the handler.
     */
    private static class LoginHandler extends Handler {
        private WeakReference<Activity> activityRef;
        private int retryCount;

        LoginHandler(Activity activity) {
            super();
            this.activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ENSURE_URS:
                    retryLaunchUrsLogin((ResOAuthSource) msg.obj);
                    break;
            }
        }

        /**
         * Each message raises the count first. Messages 1 to 10 call launchUrsLogin again, which
         * posts another message while the center is still not ready. The eleventh message shows
         * init_error, closes the dialog and resets the count to 0. If the activity is gone,
         * nothing happens beyond the increment.
         */
        private void retryLaunchUrsLogin(ResOAuthSource loginSource) {
            retryCount++;
            LoginSelectorActivity activity = (LoginSelectorActivity) activityRef.get();
            if (activity != null) {
                //最多500 * 10
                if (retryCount > 10) {
                    retryCount = 0;
                    ToastUtil2.showToast(activity, R.string.init_error);
                    activity.dismissProgressDialog();
                } else {
                    activity.launchUrsLogin(loginSource);
                }
            }
        }
    }

    /**
     * 登录提示对话框
     */
    protected void showProgressDialog(int msgId) {
        showProgressDialog(getString(msgId));
    }

    /**
     * The message is updated even when the dialog is already showing, so a second call just
     * changes its text. The dialog cannot be cancelled by the user.
     */
    protected void showProgressDialog(String msg) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(msg);
        if(mProgressDialog.isShowing()){
            return;
        }
        mProgressDialog.show();
    }

    /**
     * Does nothing when no dialog has been created yet.
     */
    protected void dismissProgressDialog() {
        if (mProgressDialog == null) {
            return;
        }
        mProgressDialog.dismiss();
    }

    /**
     * Reads loginMethods from the enclosing activity. getItemId returns 0 for every item, so
     * clicks rely on position only.
     */
    class LoginMethodAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return loginMethods == null ? 0 : loginMethods.length;
        }

        @Override
        public Object getItem(int position) {
            return loginMethods[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates the item layout once per recycled view and caches its icon and name views
            // in a ViewHolder tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(LoginSelectorActivity.this).inflate(R.layout.login_method_item,
                        parent, false);
                holder = new ViewHolder();
                holder.iconView = (ImageView) convertView.findViewById(android.support.v4.R.id.icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            OAuthSource source = (OAuthSource) getItem(position);
            // A nonzero getOrder is used as a drawable resource id for the icon. Failing that, a
            // non-empty getExtra is handed to ImageLoader2 to load into the icon.
            if (source.getOrder() != 0) {
                holder.iconView.setImageResource(source.getOrder());
            } else if (!TextUtils.isEmpty(source.getExtra())) {
                ImageLoader2.load(source.getExtra(), holder.iconView);
            }
            holder.nameView.setText(source.getName());
            return convertView;
        }

        class ViewHolder {
            ImageView iconView;
            TextView nameView;
        }
    }

    /**
     * Starts the selector through PluginHost.startActivity with an explicit intent for this class.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LoginSelectorActivity.class);
        PluginHost.startActivity(context, intent);
    }
}
