/*
 * Process-wide coordinator for the float window widgets. init builds the single instance, which
 * creates the data manager, an event dispatcher and four widgets, each given this manager. It then
 * registers for account events, requests the current account and hooks activity lifecycle
 * callbacks. Each resumed activity gets the widgets attached and each paused one gets them
 * detached. The invite and dialog widgets are dropped for good once the dispatcher reports that
 * they have been shown. Account results are sent to every widget that is still present.
 */
package im.yixin.gamesdk.floater;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import im.yixin.gamesdk.api.GameTimeSynchronous;
import im.yixin.gamesdk.authorization.AccountStateListener;
import im.yixin.gamesdk.authorization.LoginManager;
import im.yixin.gamesdk.authorization.OnAccountListener;
import im.yixin.gamesdk.bootstrap.SdkInitializer;
import im.yixin.gamesdk.floater.widget.FloaterAttacher;
import im.yixin.gamesdk.floater.widget.bubble.BubbleFloat;
import im.yixin.gamesdk.floater.widget.dialog.DialogFloater;
import im.yixin.gamesdk.floater.widget.events.EventDispatcher;
import im.yixin.gamesdk.floater.widget.invite.InviteFloat;
import im.yixin.gamesdk.floater.widget.panel.FloatController;
import im.yixin.gamesdk.meta.InnerGameAccount;

import java.lang.ref.WeakReference;

public class FloatManager implements Application.ActivityLifecycleCallbacks, OnAccountListener, AccountStateListener, EventDispatcher.EventListener {
    private static FloatManager instance;
    private FloatController floatWidget;
    private DialogFloater dialogWidget;
    private InviteFloat inviteWidget;
    private BubbleFloat bubbleWidget;
    private EventDispatcher widgetState;

    /**
     * Weakly held so the manager does not keep a finished activity alive; it is null between a
     * pause and the next create or resume.
     */
    private WeakReference<Activity> activityRef;

    private FloatDataManager dataManager;


    /**
     * The data manager and dispatcher are built before the widgets, which receive this manager and
     * may read them. getAccount is called last among the account steps, so the result reaches
     * widgets that already exist.
     */
    private FloatManager() {
        dataManager = new FloatDataManager();
        widgetState = new EventDispatcher();
        widgetState.addListener(this);
        floatWidget = new FloatController(this);
        dialogWidget = new DialogFloater(this);
        inviteWidget = new InviteFloat(this);
        bubbleWidget = new BubbleFloat(this);

        LoginManager.getInstance().getAccountManager().registerListener(this);
        LoginManager.getInstance().getAccount(this);
        SdkInitializer.registerPluginLifecycleCallbacks(this);
    }

    /**
     * 全局初始化
     */
    public static void init() {
        // Repeated calls keep the first instance; getInstance returns null until this has run.
        if (instance == null) {
            instance = new FloatManager();
        }
    }

    /**
     * A null widget is skipped, which is how widgets cleared by onEvent drop out of show and hide.
     */
    private void setWidgetShown(Activity activity, FloaterAttacher widget, boolean shown) {
        if (widget != null) {
            if (shown) {
                widget.autoAttach(activity);
            } else {
                widget.detach(activity);
            }
        }
    }

    private void dispatchAccount(FloaterAttacher attacher, InnerGameAccount account) {
        if (attacher != null) {
            attacher.onGetAccount(account);
        }
    }

    public static FloatManager getInstance() {
        return instance;
    }

    public void showWidgets(Activity activity) {
        setWidgetShown(activity, bubbleWidget, true);
        setWidgetShown(activity, inviteWidget, true);
        setWidgetShown(activity, floatWidget, true);
        setWidgetShown(activity, dialogWidget, true);
    }

    @Override
    public void onEvent(String key) {
        // Once these events arrive the widgets are nulled, so later resumes, pauses and account
        // results skip them, and isDialogIdle reports true.
        if (TextUtils.equals(key, "show_invite_done")) {
            //邀请码已展示完毕，不再处理邀请浮层
            inviteWidget = null;
        } else if (TextUtils.equals(key, "dialog_msg_has_shown")) {
            //弹窗消息已展示，不再处理弹窗浮层
            dialogWidget = null;
        }
    }

    public void hideWidgets(Activity activity) {
        setWidgetShown(activity, bubbleWidget, false);
        setWidgetShown(activity, inviteWidget, false);
        setWidgetShown(activity, floatWidget, false);
        setWidgetShown(activity, dialogWidget, false);
    }


    public FloatDataManager getDataManager() {
        return dataManager;
    }


    /**
     * Prefers the SDK's top activity and falls back to the weak reference, so the result can be
     * null after a pause.
     */
    public Activity getCurrentActivity() {
        Activity top =  SdkInitializer.getTopActivity();
        if(top == null && activityRef != null) {
            top = activityRef.get();
        }
        return top;
    }

    public BubbleFloat getBubbleWidget() {
        return bubbleWidget;
    }

    @Override
    public void onLogout() {
        // Only the bubble widget gets logout and account-change events; it is never nulled, so no
        // null check is made.
        bubbleWidget.onLogout();
    }

    @Override
    public void onAccountChange() {
        bubbleWidget.onAccountChange();
    }

    public boolean isFloatVisible() {
        return floatWidget != null && floatWidget.isShowing();
    }

    public boolean isDialogIdle() {
        return dialogWidget == null || dialogWidget.isDialogShown();
    }

    public EventDispatcher getWidgetState() {
        return widgetState;
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The reference is stored both here and on resume, so it is set as soon as an activity
        // exists, before it reaches the foreground.
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Game time is started on each resume and ended on each pause, pairing the two calls per
        // activity.
        GameTimeSynchronous.get().onGameStart();
        activityRef = new WeakReference<>(activity);
        showWidgets(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        GameTimeSynchronous.get().onGameEnd();
        hideWidgets(activity);
        // The reference is cleared after hiding, so getCurrentActivity then relies on the top
        // activity alone.
        activityRef = null;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onGetAccount(InnerGameAccount account) {
        dispatchAccount(dialogWidget, account);
        dispatchAccount(bubbleWidget, account);
        dispatchAccount(inviteWidget, account);
        dispatchAccount(floatWidget, account);
    }
}
