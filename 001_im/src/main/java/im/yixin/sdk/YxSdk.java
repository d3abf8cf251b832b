/*
 * Singleton entry point that a game calls to set up the SDK, open login, start payments, sync role
 * data, manage the floating view and forward Activity lifecycle events. init must run first: it
 * stores the Activity used by syncInfo and getContext, and the listener that payment failures,
 * account switches and logouts are reported to. The floating view depends on both loginState and
 * the session in SessionUtils; onResume shows it and onStop removes it. logoutLogin resets the
 * session and flag, stops the heartbeat timer started by scheduleTimeout, and then tells the game.
 */
package im.yixin.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import im.yixin.sdk.base.utils.FcmPayUtil;
import im.yixin.sdk.base.utils.HeartbeatTask;
import im.yixin.sdk.base.utils.IntentUtils;
import im.yixin.sdk.base.utils.NetWorkUtils;
import im.yixin.sdk.base.utils.OrderCheckUtils;
import im.yixin.sdk.base.utils.PreferUtils;
import im.yixin.sdk.base.utils.SessionUtils;
import im.yixin.sdk.base.utils.SyncGameData;
import im.yixin.sdk.base.utils.SystemUtils;
import im.yixin.sdk.base.utils.ToastUtils;
import im.yixin.sdk.interf.YxSdkEventListener;
import im.yixin.sdk.services.bean.YxOrderInfo;
import im.yixin.sdk.services.bean.YxPayFaildInfo;
import im.yixin.sdk.ui.activity.InitdataActivity;
import im.yixin.sdk.ui.widget.ExitLoginDialog;
import im.yixin.sdk.ui.widget.FloatViewImpl;
import im.yixin.sdk.ui.widget.LoginRegisterDialog;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 易信沙盒SDK。单例。
 */
public class YxSdk {

    /**
     * Created lazily by getInstance on the first call and kept for the life of the process.
     */
    private static YxSdk instance;
    //这个Activity，在游戏里请认真处理。
    public Activity context;
    private String TAG = "YxSdk";
    /**
     * Read with SessionUtils.isLogin in showFloatView, so the view appears only when both are
     * true; logoutLogin sets it back to false.
     */
    private boolean loginState = false;//是否自动登录成功，用于处理activity生命周期引起的悬浮框显示隐藏异常问题。

    /**
     * Set in init; showPay and switchAccount call it directly, so init has to run before them,
     * while logoutLogin returns early when it is null.
     */
    private YxSdkEventListener sdkEventListener;
    /**
     * Fetched on the first showFloatView and set to null by removeFloatView, so each resume after
     * a stop fetches it again.
     */
    private FloatViewImpl mIFloatView;
    /**
     * Reused across doLogin calls so repeated login requests do not stack dialogs; the setter lets
     * another caller swap it.
     */
    private LoginRegisterDialog mLoginRegisterDialog;
    /**
     * Both timer fields are null whenever no heartbeat is scheduled; outTimeout relies on that.
     */
    private Timer timer = null;
    private TimerTask timerTask;

    private YxSdk() {
    }

    /**
     * 单例。
     * @return
     */
    public static YxSdk getInstance() {
        if (instance == null) {
            instance = new YxSdk();
        }
        return instance;
    }

    public YxSdkEventListener getSdkEventListener() {
        return sdkEventListener;
    }


    public LoginRegisterDialog getLoginRegisterDialog() {
        return mLoginRegisterDialog;
    }

    public void setLoginRegisterDialog(LoginRegisterDialog loginRegisterDialog) {
        mLoginRegisterDialog = loginRegisterDialog;
    }

    /**
     * 创建定时器，每5分钟执行一次心跳任务。
     */
    public void scheduleTimeout() {
        timer = new Timer();
        timerTask = new HeartbeatTask();
        // Delay 0 runs the first heartbeat at once, then every 5 * 60 * 1000 = 300000 ms.
        timer.schedule(timerTask, 0, 5 * 60 * 1000);

    }

    /**
     * 取消定时器。
     */
    public void outTimeout() {
        // Only acts when both fields are set; nulling them afterwards makes a second outTimeout
        // call a no-op.
        if (timer != null && timerTask != null) {
            timer.cancel();
            // purge drops the cancelled tasks from the timer's queue after cancel has stopped it.
            timer.purge();
            timer = null;

            timerTask.cancel();
            timerTask = null;

        }
    }

    /**
     * 自动登录，等同于调用 doLogin。
     *
     * @param context
     */
    public void autoLogin(Activity context) {
        Log.d(TAG, "autoLogin() called with: context = [" + context + "]");
        doLogin(context);
    }

    /**
     * 同步玩家游戏中的角色信息。
     *
     * @param gameData 角色相关数据
     * @param type 同步类型
     */
    public void syncInfo(Map<String, String> gameData, int type) {
        Log.d(TAG, "syncInfo() called with: map = [" + gameData + "], type = [" + type + "]");
        try {
            // Uses the Activity stored by init rather than a parameter; any exception is only
            // logged and is not reported to the listener.
            new SyncGameData(gameData).syncGameData(context);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage() + "");
        }
    }

    /**
     * 初始化接口。
     *
     * @param context
     */
    public void init(Activity context, YxSdkEventListener sdkEventListener) {
        init(context, sdkEventListener, false);
    }

    /**
     * 初始化接口。
     *
     * @param context
     * @param sdkEventListener
     */
    public void init(Activity context, YxSdkEventListener sdkEventListener, boolean landscape) {
        Log.d(TAG, "init() called with: context = [" + context + "], sdkEventListener = [" + sdkEventListener + "]");
        // Kept for later calls that take no Activity, such as syncInfo and getContext.
        this.context = context;
        //存储SharedPreferences
        PreferUtils.openFile(context);
        //初始化Toast
        ToastUtils.init(context);
        //保存channelId
        SystemUtils.saveChannelId(context);

        this.sdkEventListener = sdkEventListener;
        // Started after the listener is stored, so the init screen can already reach it.
        IntentUtils.startAty(context, InitdataActivity.class);
    }


    /**
     * 进入登录界面。
     *
     * @param context
     */
    public void doLogin(Activity context) {
        Log.d(TAG, "doLogin() called with: context = [" + context + "]");
        // Without a network, the dialog is neither created nor shown, and only a toast is
        // displayed.
        if (!NetWorkUtils.checkNetState(context)) {
            Toast.makeText(context, "网络连接错误，请检查网络", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mLoginRegisterDialog == null) {
            mLoginRegisterDialog = new LoginRegisterDialog(context);
        }
        // Avoids calling show again on a dialog that is already visible.
        if (!mLoginRegisterDialog.isShowing()) {
            mLoginRegisterDialog.show();
        }
    }

    /**
     * 购买道具接口。
     *
     * @param context
     *
     * @param orderInfo
     */
    public void showPay(Activity context, final YxOrderInfo orderInfo) {
        Log.d(TAG, "showPay() called with: context = [" + context + "], orderInfo = [" + orderInfo + "]");
        // Checks run in order: network, then session, then order fields. The first failure reports
        // code "-1" to the listener and stops.
        if (!NetWorkUtils.checkNetState(context)) {
            Toast.makeText(context, "网络连接错误，请检查网络", Toast.LENGTH_SHORT).show();
            sdkEventListener.onPayFaildCallback(new YxPayFaildInfo("-1", "网络连接错误，请检查网络"));
            return;
        }
        if (!SessionUtils.isLogin()) {
            ToastUtils.show("请先登录", context);
            sdkEventListener.onPayFaildCallback(new YxPayFaildInfo("-1", "请先登录"));
            return;
        }
        // checkOrder returns the string "true" for a valid order. Any other return is used as the
        // error text, shown as a toast and passed in the callback, so on failure it is called
        // three times.
        if (!"true".equals(OrderCheckUtils.checkOrder(orderInfo))) {
            ToastUtils.show(OrderCheckUtils.checkOrder(orderInfo), context);
            sdkEventListener.onPayFaildCallback(new YxPayFaildInfo("-1", OrderCheckUtils.checkOrder(orderInfo)));
            return;
        }
        try {

            // FcmPayUtil carries on with the payment. An exception from its constructor or from
            // checkFcm becomes a failure callback, where a null message turns into the text "null"
            // through the string concatenation.
            new FcmPayUtil(context, orderInfo).checkFcm();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage() + "");
            sdkEventListener.onPayFaildCallback(new YxPayFaildInfo("-1", e.getMessage() + ""));
        }
    }


    /**
     * 获取当前上下文。
     *
     * @return
     */
    public Activity getContext() {
        return context;
    }

    /**
     * 显示悬浮框。
     *
     * @param context
     */
    public void showFloatView(Activity context) {
        Log.d(TAG, "showFloatView() called with: context = [" + context + "]");
        try {
            // Both branches do the same thing, so in effect any version from 18 up gets the view,
            // and below 18 nothing happens.
            if (Build.VERSION.SDK_INT >= 23) {
                //如果android版本大于等于23
                if (Build.VERSION.SDK_INT >= 18) {
                    if (mIFloatView == null) {
                        mIFloatView = FloatViewImpl.getInstance(context);
                    }
                    // The view instance is fetched even when the user is not logged in, but it is
                    // shown only when loginState and the session both agree.
                    if (loginState && SessionUtils.isLogin()) {
                        mIFloatView.showFloat();
                    }
                }

            } else {
                //如果android版本小于23
                if (Build.VERSION.SDK_INT >= 18) {
                    if (mIFloatView == null) {
                        mIFloatView = FloatViewImpl.getInstance(context);
                    }
                    if (loginState && SessionUtils.isLogin()) {
                        mIFloatView.showFloat();
                    }
                }
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage() + "");
        }
    }

    /**
     * 切换账号。
     *
     * @param context
     */
    public void switchAccount(Activity context) {
        //游戏告诉我们游戏切换帐户
        sdkEventListener.onGameSwitchAccount();
        // Only passes the request on to the game; the session and login state are left as they
        // are.
        Log.d(TAG, "switchAccount() called with: context = [" + context + "]");
    }

    /**
     * 隐藏悬浮框。
     */
    public void removeFloatView() {
        try {
            if (Build.VERSION.SDK_INT >= 18) {
                // Nulling the field makes the next showFloatView fetch the view again through
                // FloatViewImpl.getInstance.
                if (mIFloatView != null) {
                    mIFloatView.removeFloat();
                    mIFloatView = null;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage() + "");
        }
    }


    /**
     * 显示退出登录对话框。
     */
    public void exitLogin(Activity context) {
        try {
            // A new dialog is built on each call; a failure while building or showing it is only
            // logged.
            new ExitLoginDialog(context).show();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage() + "");
        }
    }

    /**
     * 通知游戏登出。
     */
    public void logoutLogin() {
        // With no listener set, the call returns before the session is cleared, so nothing
        // changes.
        if (sdkEventListener == null) {
            return;
        }
        // The session, login flag and heartbeat are reset before the game is notified, so the game
        // sees a logged-out SDK in its callback.
        SessionUtils.clearSession();
        setLoginState(false);
        outTimeout();
        sdkEventListener.onLogoutLogin();
    }

    /**
     * Activity 的 onCreate 生命周期，需要调用此方法。
     * @param context
     */
    public void onCreate(Activity context) {
        Log.d(TAG, "onCreate() called with: context = [" + context + "]");
    }

    /**
     * Activity 的 onResume 生命周期，需要调用此方法。
     * @param context
     */
    public void onResume(Activity context) {
        // Shows again the floating view that onStop removed, provided the login conditions still
        // hold.
        showFloatView(context);
        Log.d(TAG, "onResume() called with: context = [" + context + "]");
    }


    /**
     * Activity 的 onPause 生命周期，需要调用此方法。
     * @param context
     */
    public void onPause(Activity context) {
        Log.d(TAG, "onPause() called with: context = [" + context + "]");
    }

    /**
     * Activity 的 onStart 生命周期，需要调用此方法。
     * @param context
     */
    public void onStart(Activity context) {
        Log.d(TAG, "onStart() called with: context = [" + context + "]");
    }

    /**
     * Activity 的 onRestart 生命周期，需要调用此方法。
     * @param context
     */
    public void onRestart(Activity context) {
        Log.d(TAG, "onRestart() called with: context = [" + context + "]");
    }


    /**
     * Activity 的 onStop 生命周期，需要调用此方法。
     * @param context
     */
    public void onStop(Activity context) {
        Log.d(TAG, "onStop() called with: context = [" + context + "]");
        // Paired with onResume, so the floating view is only present while the game Activity is
        // visible.
        removeFloatView();
    }

    /**
     * Activity 的 onDestroy 生命周期，需要调用此方法。
     * @param context
     */
    public void onDestroy(Activity context) {
        Log.d(TAG, "onDestroy() called with: context = [" + context + "]");
    }

    /**
     * Activity 的 onNewIntent 生命周期，需要调用此方法。
     * @param context
     * @param intent
     */
    public void onNewIntent(Activity context, Intent intent) {
        Log.d(TAG, "onNewIntent() called with: context = [" + context + "], intent = [" + intent + "]");
    }

    /**
     * Activity 的 onActivityResult 生命周期，需要调用此方法。
     * @param context
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult() called with: context = [" + context + "], requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
    }

    /**
     * Activity 的 onBackPressed 生命周期，需要调用此方法。
     * @param context
     */
    public void onBackPressed(Activity context) {
        Log.d(TAG, "onBackPressed() called with: context = [" + context + "]");
    }

    /**
     * Activity 的 onWindowFocusChanged 生命周期，需要调用此方法。
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "onWindowFocusChanged() called with: hasFocus = [" + hasFocus + "]");
    }

    /**
     * Activity 的 onRequestPermissionsResult 生命周期，需要调用此方法。
     */
    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * {@see Application#onCreate();}
     * @param application
     * @param activity
     */
    public void appOnCreate(Application application, Context activity) {
        Log.d(TAG, "appOnCreate() called with: application = [" + application + "], context = [" + activity + "]");
    }

    /**
     * {@see Application#attachBaseContext(Context base);}
     * @param base
     */
    public void appAttachBaseContext(Context base) {
        Log.d(TAG, "appAttachBaseContext() called with: context = [" + base + "]");
    }

    /**
     * {@see Activity.onConfigurationChanged}
     * @param application
     * @param configuration
     */
    public void onConfigurationChanged(Application application, Configuration configuration) {
        Log.d(TAG, "onConfigurationChanged() called with: application = [" + application + "], configuration = [" + configuration + "]");
    }

    /**
     * 获取是否自动登录成功，用于处理activity生命周期引起的悬浮框显示隐藏异常。
     * @return
     */
    public boolean isLoginState() {
        // Set from outside through setLoginState, and cleared by logoutLogin.
        return loginState;
    }

    /**
     * 设置是否自动登录成功。
     * @param loginState
     */
    public void setLoginState(boolean loginState) {
        this.loginState = loginState;
    }
}
