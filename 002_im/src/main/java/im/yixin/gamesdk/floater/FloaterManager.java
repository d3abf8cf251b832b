/*
 * Coordinates the floating-ball widgets for the whole process: it owns one FloaterDataManager and
 * the bubble, invite, panel and dialog widgets, and follows activity lifecycle and account events.
 * Each resumed activity gets every live widget attached, and each paused one has them detached.
 * Account results are pushed to every widget still held. init must run before getInstance, which
 * otherwise returns null.
 */
package im.yixin.gamesdk.floater;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import im.yixin.gamesdk.api.GameTimeSynchronous;
import im.yixin.gamesdk.authorization.AccountCallback;
import im.yixin.gamesdk.authorization.AccountStateListener;
import im.yixin.gamesdk.authorization.AuthManager;
import im.yixin.gamesdk.floater.widget.BaseActivityFloater;
import im.yixin.gamesdk.floater.widget.bubble.BubbleFloater;
import im.yixin.gamesdk.floater.widget.message2.MessagePopupWidget;
import im.yixin.gamesdk.floater.widget.invite.InviteFloater;
import im.yixin.gamesdk.floater.widget.listener.ListenerRegistry;
import im.yixin.gamesdk.floater.widget.panel.FloatPanelController;
import im.yixin.gamesdk.meta.GameAccount;
import im.yixin.gamesdk.plugin.PluginHost;

import java.lang.ref.WeakReference;

/**
 * 悬浮球SDK管理器
 */
public class FloaterManager implements Application.ActivityLifecycleCallbacks, AccountCallback, AccountStateListener, ListenerRegistry.MessageListener {

    private static FloaterManager instance;

    private WeakReference<Activity> activityRef;
    private FloaterDataManager dataManager;

    // menu
    private ListenerRegistry menuWidget;

    // main floating panel
    private FloatPanelController floatWidget;
    // invite dialog panel
    private InviteFloater inviteWidget;
    // dialog message panel
    private MessagePopupWidget dialogWidget;
    private BubbleFloater bubbleWidget;

    /**
     * Widgets are built before the account request so that onGetAccount can reach them when the
     * account arrives.
     */
    private FloaterManager() {
        dataManager = new FloaterDataManager();
        menuWidget = new ListenerRegistry();

        // Registering itself on the registry routes widget events into onEvent.
        menuWidget.addListener(this);
        floatWidget = new FloatPanelController(this);
        dialogWidget = new MessagePopupWidget(this);
        inviteWidget = new InviteFloater(this);
        bubbleWidget = new BubbleFloater(this);

        AuthManager.getInstance().getAccountManager().registerStateListener(this);
        AuthManager.getInstance().getAccount(this);
        PluginHost.registerLifecycleCallbacks(this);
    }

    public static void init() {
        // Later calls keep the first instance.
        if (instance == null) {
            instance = new FloaterManager();
        }
    }

    private void setWidgetVisible(Activity activity, BaseActivityFloater widget, boolean visible) {
        // Widgets released through onEvent are null here and skipped.
        if (widget == null) {
            return;
        }
        if (visible) {
            widget.autoAttach(activity);
        } else {
            widget.onActivityDetached(activity);
        }
    }

    /**
     * 通知用户账号变化
     */
    private void notifyAccount(BaseActivityFloater factory, GameAccount account) {
        if (factory != null) {
            factory.onGetAccount(account);
        }
    }

    public static FloaterManager getInstance() {
        return instance;
    }


    /**
     * Attach order is bubble, invite, panel, dialog; hideWidgets detaches in the same order.
     */
    public void showWidgets(Activity activity) {
        setWidgetVisible(activity, bubbleWidget, true);
        setWidgetVisible(activity, inviteWidget, true);
        setWidgetVisible(activity, floatWidget, true);
        setWidgetVisible(activity, dialogWidget, true);
    }

    /**
     * 事件回调
     */
    @Override
    public void onEvent(String event) {
        if (TextUtils.equals(event, "show_invite_done")) {
            // The invite and dialog widgets are one-shot. Once they report being done, dropping
            // the reference stops later show, hide and account calls from reaching them.
            inviteWidget = null;
            return;
        }
        if (TextUtils.equals(event, "dialog_msg_has_shown")) {
            dialogWidget = null;
            return;
        }
    }

    public void hideWidgets(Activity activity) {
        setWidgetVisible(activity, bubbleWidget, false);
        setWidgetVisible(activity, inviteWidget, false);
        setWidgetVisible(activity, floatWidget, false);
        setWidgetVisible(activity, dialogWidget, false);
    }


    public FloaterDataManager getDataManager() {
        return dataManager;
    }

    public Activity getCurrentActivity() {
        // The host's top activity wins. Otherwise the last created or resumed activity is
        // returned, which is null after a pause or once it has been garbage-collected.
        Activity activity = PluginHost.getTopActivity();
        if (activity != null) {
            return activity;
        }
        if (activityRef != null) {
            return activityRef.get();
        }
        return null;
    }

    @Override
    public void onLogout() {
        // Only the bubble reacts here; FloaterDataManager registers separately and clears its own
        // cache.
        bubbleWidget.onLogout();
    }

    @Override
    public void onAccountChange() {
        bubbleWidget.onAccountChange();
    }


    public BubbleFloater getBubbleWidget() {
        return bubbleWidget;
    }

    public boolean isFloatShowing() {
        return floatWidget != null && floatWidget.isVisible();
    }
    public boolean isDialogDismissed() {
        // A released dialog widget counts as dismissed, so this is true once dialog_msg_has_shown
        // has arrived.
        return dialogWidget == null || dialogWidget.isDialogShown();
    }

    public ListenerRegistry getMenuWidget() {
        return menuWidget;
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Remembered so getCurrentActivity has a fallback for an activity that is created but not
        // yet resumed.
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Game time starts on every resume and ends on every pause, matching widget attach and
        // detach.
        GameTimeSynchronous.get().onGameStart();
        activityRef = new WeakReference<>(activity);
        showWidgets(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        GameTimeSynchronous.get().onGameEnd();
        hideWidgets(activity);
        // Cleared so a paused activity is not returned by getCurrentActivity.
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
    public void onGetAccount(GameAccount account) {
        // Released widgets are null and are skipped by notifyAccount.
        notifyAccount(dialogWidget, account);
        notifyAccount(bubbleWidget, account);
        notifyAccount(inviteWidget, account);
        notifyAccount(floatWidget, account);
    }
}
