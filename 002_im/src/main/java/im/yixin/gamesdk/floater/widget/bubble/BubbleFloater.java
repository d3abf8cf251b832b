/*
 * Controls a draggable floating bubble and a full-width trigger area at the bottom of the screen,
 * laid over the host's current activity. The bubble state (hidden, idle or shown) is stored in an
 * atomic integer and is changed only by handler messages, and each change refreshes the floaters.
 * The 5 s hide check, the 30 s message timeout and the 100 ms refresh are also handler messages,
 * and each is removed before it is sent again so only one stays queued. Events from the manager
 * fetch and show the announcement, show or hide the trigger area while dragging, and dismiss the
 * bubble. The last known position is saved in SdkPrefs, and the static fields last for the whole
 * process.
 */
package im.yixin.gamesdk.floater.widget.bubble;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import im.yixin.common.dialog.DialogFactory;
import im.yixin.common.log.Logger;
import im.yixin.common.localaction.UrlDispatcher;
import im.yixin.common.util.ScreenUtil;
import im.yixin.gamesdk.activity.BaseActivity;
import im.yixin.gamesdk.api.YXGameCallbackListener;
import im.yixin.gamesdk.authorization.AccountStateListener;
import im.yixin.gamesdk.cache.SdkPrefs;
import im.yixin.gamesdk.floater.FloaterManager;
import im.yixin.gamesdk.floater.model.FloatMessage;
import im.yixin.gamesdk.floater.tag.TagManager;
import im.yixin.gamesdk.floater.widget.BaseActivityFloater;
import im.yixin.gamesdk.floater.widget.BaseFloatView;
import im.yixin.gamesdk.floater.widget.FloatLayoutParamsFactory;
import im.yixin.gamesdk.meta.GameAccount;
import im.yixin.gamesdk.plugin.PluginHost;
import im.yixin.gamesdk.tracker.HubbleTracker;
import im.yixin.gamesdk.tracker.StatsReporter;
import im.yixin.util.YXLog;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 视图管控。
 */
public class BubbleFloater extends BaseActivityFloater implements View.OnClickListener, AccountStateListener {

    /**
     * 30 seconds from suppress() until msgTimeout marks the bubble handled and hides its message
     * group.
     */
    private static final int hideDelayMs = 30 * 1000;

    /**
     * Static so the exposure stats in autoAttach are recorded once per process, however many
     * floaters attach.
     */
    private static boolean exposureReported = false;
    /**
     * Static: once neverShowAgain sets it, autoAttach returns early and isHiddenOrDisabled stays
     * true, since nothing here clears it.
     */
    private static AtomicBoolean neverShow = new AtomicBoolean(false); // 手动关闭后永不显示

    /**
     * Set to the most recently constructed floater; getInstance returns null until one is built.
     */
    private static BubbleFloater instance;

    /**
     * Handler `what` codes; for msgState, arg1 carries the state value to store.
     */
    private final int msgState = 1,
            msgTimeout = 2,
            msgRefresh = 3;
    /**
     * Values stored in `state` through msgState's arg1; isShown and isIdleShowable compare against
     * them with equality.
     */
    int stateHidden = 1,
            stateIdle = 2,
            stateShown = 4;
    /**
     * 气泡状态
     */
    private AtomicInteger state;
    /**
     * 暂停自动显示与占位动画
     */
    private AtomicBoolean paused;
    /**
     * 是否已处理
     */
    private boolean handled;
    /**
     * 关闭状态
     */
    private boolean suppressed;

    /**
     * 气泡位置
     */
    private int posX;
    private int posY;

    private int[] center; // 气泡中心坐标

    private FloatMessage message;

    public BubbleFloater(FloaterManager m) {
        super(m);

        instance = this;
        // Starts idle, then loads the saved position, which may itself schedule a refresh if it
        // lies off screen.
        state = new AtomicInteger(stateIdle);
        paused = new AtomicBoolean(false);

        initPosition();
    }

    /**
     * Removing first means each suppress() restarts the 30 s countdown instead of queuing another
     * timeout.
     */
    private void scheduleTimeout() {
        getHandler().removeMessages(msgTimeout);
        getHandler().sendEmptyMessageDelayed(msgTimeout, hideDelayMs);
    }

    /**
     * Sets the state to hidden 5 s from now and replaces any pending state change; when not
     * attached nothing is scheduled.
     */
    private void scheduleVisibilityCheck() {
        if (!isAttached()) {
            return;
        }

        Message msg = getHandler().obtainMessage(msgState, stateHidden, 0);
        getHandler().removeMessages(msgState);
        getHandler().sendMessageDelayed(msg, 5000);
    }

    private int getState() {
        return state.get();
    }

    /**
     * 获取浮标公告
     */
    private void fetchFloatMessage() {
        // The result is stored and shown whatever the code; on a non-zero code a 5 s hide check is
        // also scheduled.
        getFloaterContainer().loadFloatMessage(new YXGameCallbackListener<FloatMessage>() {
            @Override
            public void callback(int code, FloatMessage floatMessage) {
                showMessage(floatMessage);
                if (code != 0) {
                    scheduleVisibilityCheck();
                }
            }
        });
    }

    private void showMessage(FloatMessage message) {
        this.message = message;

        // Tags are updated before the view is checked, so they follow the message even when no
        // bubble view exists.
        TagManager.getInstance().updateCommonMessage(message);
        if (getBubbleView() != null) {
            getBubbleView().showMessages();
        }
    }


    private void dismissBubble(boolean anim) {
        setIdle();
        // Only the close event (anim false) adds the 5 s hide; a click (anim true) leaves the
        // bubble idle.
        if (!anim) {
            scheduleVisibilityCheck();
        }

        refreshFloaters();
    }

    /**
     * The center is worked out from the saved position, not the screen position: at (0, 640) with
     * a 50x50 view it is (25, 665). It stays null until the first click.
     */
    private void computeCenter(View view) {
        center = new int[2];
        center[0] = this.posX + view.getWidth() / 2;
        center[1] = this.posY + view.getHeight() / 2;
    }

    public static BubbleFloater getInstance() {
        return instance;
    }

    public void initPosition() {
        int[] pos = new int[2];
        SdkPrefs.getFloatWindowPosition(pos);
        posX = pos[0];
        posY = pos[1];

        // A stored point outside the screen is reset to the left edge, a third of the way down:
        // with a height of 1920 that is (0, 640), saved and refreshed after 100 ms.
        if (posX < 0 || posX >= ScreenUtil.SCREEN_WIDTH || posY < 0 || posY >= ScreenUtil.SCREEN_HEIGHT) {
            setPosition(0, ScreenUtil.SCREEN_HEIGHT / 3, true);
        }
    }

    public int[] getPosition() {
        // Returns a new array, so callers cannot change the stored position.
        return new int[]{posX, posY};
    }

    public boolean isHiddenOrDisabled() {
        // True while the manager reports a float showing, or after neverShowAgain.
        return getFloaterManager().isFloatShowing() || neverShow.get();
    }


    public int[] getCenter() {
        return center;
    }

    public FloatMessage getMessage() {
        return message;
    }

    public boolean hasMessageTitle() {
        return message != null && !TextUtils.isEmpty(message.getTitle());
    }

    void scheduleStateChange() {
        if (!isAttached()) {
            return;
        }

        // Sends shown at once, with no delay, and drops any queued state change such as a pending
        // 5 s hide.
        Message msg = getHandler().obtainMessage(msgState, stateShown, 0);
        getHandler().removeMessages(msgState);
        getHandler().sendMessage(msg);
    }

    /**
     * 暂停自动展示与占位动画
     */
    public void pauseAutoShow() {
        paused.set(true);
        // While paused, isShown is false whatever the stored state.
        setIdle();
    }

    public void setIdle() {
        if (!isAttached()) {
            return;
        }

        // The idle state and its refresh take effect only when the handler processes the message,
        // not during this call.
        getHandler().removeMessages(msgState);
        getHandler().obtainMessage(msgState, stateIdle, 0).sendToTarget();
    }

    public void resumeAutoShow() {
        paused.set(false);
    }

    public void refresh() {
        refreshFloaters();
    }

    /**
     * 永不显示气泡(触发方式：关闭气泡后选择不再显示)
     */
    public void neverShowAgain() {
        neverShow.set(true); // 永不显示
        refreshFloaters();
    }

    public boolean isPaused() {
        return paused.get();
    }

    public boolean isShown() {
        // Needs both not paused and the shown state.
        return !isPaused() && (getState() == stateShown);
    }

    public boolean isIdleShowable() {
        // A suppressed bubble is never idle-showable, even in the hidden state.
        return (getState() == stateHidden) && !isSuppressed();
    }

    protected boolean canShowMessage() {
        return hasMessageTitle() && !isHandled();
    }

    protected void clearTimeoutIfNotHandled() {
        // Once handled, the timeout is left alone.
        if (!isHandled()) {
            getHandler().removeMessages(msgTimeout);
        }
    }

    public boolean isHandled() {
        return handled;
    }

    public void markHandled() {
        this.handled = true;
        // Handling also lifts suppression, so the timeout path and onLogout both end suppression
        // this way.
        this.suppressed = false;
    }

    public boolean isSuppressed() {
        return suppressed;
    }

    public void suppress() {
        // Goes idle now; 30 s later msgTimeout marks the bubble handled, which clears this flag,
        // and then schedules the hide check.
        this.suppressed = true;
        setIdle();
        scheduleTimeout();
    }

    /**
     * 确认隐藏气泡
     */
    public void confirmHideBubble() {
        Activity activity = getFloaterManager().getCurrentActivity();
        // The dialog is only built for a live current activity; it cannot be cancelled, so one of
        // the two buttons always ends it.
        if (!PluginHost.isActivityAlive(activity)) {
            return;
        }

        AlertDialog.Builder builder = DialogFactory.createAlertDialog(activity);
        builder.setMessage("关闭悬浮窗后此次游戏进程将不再显示，确认关闭吗？");
        builder.setNegativeButton("再用用看", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // Keeping the bubble brings it back into view and moves it to its starting place.
                getBubbleView().updateVisibility(false);
                getBubbleView().moveToStart();
            }
        });
        builder.setPositiveButton("狠心关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // Closing hides the bubble for the rest of the process and records the choice in
                // both trackers.
                neverShowAgain();
                StatsReporter.recordEventAndMaybeUpload("game_SDK_SettingClicks_Turnoff", false);
                HubbleTracker.getInstance().trackEvent("hideBubbleConfirm");
            }
        });

        builder.setCancelable(false);
        builder.show();
    }

    public RectF getBoundsOnScreen(View view) {
        int[] p = new int[2];
        view.getLocationOnScreen(p);
        // Bounds in screen coordinates, matching the raw touch points given to isTouchInTrigger.
        return new RectF(p[0], p[1], p[0] + view.getWidth(), p[1] + view.getHeight());
    }

    public void setPosition(int x, int y, boolean anim) {
        this.posX = x;
        this.posY = y;

        // Saved on every call; only anim schedules a refresh, and removing the pending one first
        // merges quick moves into a single refresh 100 ms after the last one.
        SdkPrefs.setFloatWindowPosition(x, y);

        if (anim) {
            getHandler().removeMessages(msgRefresh);
            getHandler().sendEmptyMessageDelayed(msgRefresh, 100);
        }
    }

    /**
     * 点击公告
     */
    public void onMessageClick(Context context, View v) {
        // Without a title nothing happens; with one, the URL is dispatched, the click recorded and
        // the message marked read, and the center is updated only when a view is given.
        if (!hasMessageTitle()) {
            return;
        }

        FloatMessage msg = getMessage();

        if (v != null) {
            computeCenter(v);
        }

        UrlDispatcher.getInstance().dispatch(context, msg.getUrl());

        StatsReporter.recordEvent("GAME_SDK_MessageClicks");

        // 标记已读
        getFloaterContainer().markMessageRead(msg.getMessageId());
    }

    @Override
    public void onEvent(String event) {
        switch (event) {
            case "close_float_window":
                dismissBubble(false);
                break;

            case "dialog_msg_has_shown": {
                getActiveActivity();
                fetchFloatMessage();
                break;
            }

            case "bubble_drag_moving": { // 移动气泡，展示隐藏布局
                BaseFloatView[] floatViews = getFloatViews();
                // Each drag event needs both views; index 0 is the trigger view built in
                // createFloatViews.
                if (floatViews == null || floatViews.length < 2) {
                    break;
                }

                floatViews[0].setVisibility(View.VISIBLE);
                break;
            }

            case "bubble_drag_trigger": { // 进入隐藏区域，隐藏气泡
                BaseFloatView[] floatViews = getFloatViews();
                if (floatViews == null || floatViews.length < 2) {
                    break;
                }

                // Dropping onto the trigger area hides the trigger view and updates the bubble's
                // visibility.
                floatViews[0].setVisibility(View.GONE);
                getBubbleView().updateVisibility(true);
                break;
            }

            case "bubble_drag_done": {
                BaseFloatView[] floatViews = getFloatViews();
                if (floatViews == null || floatViews.length < 2) {
                    break;
                }

                floatViews[0].setVisibility(View.GONE);
                break;
            }
        }
    }

    public boolean isTouchInTrigger(float x, float y) {
        BaseFloatView[] floatViews = getFloatViews();
        if (floatViews == null) {
            return false;
        }

        if (floatViews.length <= 1) {
            return false;
        }

        // The cast relies on createFloatViews putting the trigger view first; the trigger's
        // highlight is also updated as a side effect.
        BubbleTriggerView triggerView = (BubbleTriggerView) floatViews[0];
        boolean in = getBoundsOnScreen(triggerView.getTriggerHiddenAreaView()).contains(x, y);
        triggerView.setTriggerActive(in);
        return in;
    }

    public boolean isPositionChanged(int x, int y) {
        return x != posX || y != posY;
    }

    @Override
    protected BaseFloatView[] createFloatViews(Activity activity) {
        // Spans the full screen width at the bottom; it must stay at index 0 because the drag
        // events and isTouchInTrigger read it from there.
        BubbleTriggerView triggerView = new BubbleTriggerView(
                FloatLayoutParamsFactory.createSizedParams(
                        ScreenUtil.getScreenWidth(PluginHost.getHostContext()),
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        true,
                        Gravity.BOTTOM),
                this);

        BubbleView bubbleView = new BubbleView(
                FloatLayoutParamsFactory.createParams(50, 50), this);
        bubbleView.setOnClickListener(this);

        return new BaseFloatView[]{triggerView, bubbleView};
    }

    public void onPreIdle(int x, int y) {
        YXLog.e(BubbleFloater.class, "preIdle:" + x + ", " + y);

        // Pausing is cleared first, so auto-show resumes even when the method returns early below.
        resumeAutoShow();
        if (isHiddenOrDisabled()) {
            return;
        }

        // A suppressed bubble goes idle without saving the new position or restarting the hide
        // check.
        if (isSuppressed()) {
            setIdle();
            return;
        }

        setPosition(x, y, false); // 每次闭合，更新位置

        scheduleVisibilityCheck(); // 重置自动隐藏超时
    }

    @Override
    public void autoAttach(Activity activity) {
        Logger.log(BubbleFloater.class, "attach bubble");
        // After the user has chosen to close it, the bubble never attaches again during this
        // process.
        if (neverShow.get()) {
            Logger.log(BubbleFloater.class, "bubble never show");
            return;
        }

        super.autoAttach(activity);

        // The static flag limits the exposure event to the first successful attach.
        if (!exposureReported) {
            StatsReporter.recordEvent("game_SDK_Exposure");
            HubbleTracker.getInstance().trackEvent("bubbleShow");
            exposureReported = true;
        }
    }

    @Override
    protected boolean canAutoAttach() {
        // The bubble only attaches automatically after the manager reports the dialog dismissed.
        return getFloaterManager().isDialogDismissed();
    }

    @Override
    protected boolean isExcludedActivity(Activity activity) {
        // Activities that opt out, and the SDK's own screens, never get a bubble.
        if (activity instanceof BaseActivity && !((BaseActivity) activity).showBubble()) {
            return true;
        }

        if (PluginHost.isSdkActivity(activity)) { // 屏蔽SDK界面
            return true;
        }

        return super.isExcludedActivity(activity);
    }

    @Override
    public void onAccountChange() {
    }

    @Override
    protected Handler.Callback createHandlerCallback() {
        return new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                // Returning false lets the Handler's own handleMessage run after this callback.
                switch (msg.what) {
                    case msgState:
                        state.set(msg.arg1);
                        refreshFloaters();
                        break;

                    case msgTimeout:
                        // The timeout marks the bubble handled, which also clears suppression,
                        // then hides the message group and starts the 5 s hide check.
                        markHandled();
                        getBubbleView().hideMessageGroup();
                        scheduleVisibilityCheck();
                        break;

                    case msgRefresh:
                        refreshFloaters();
                        break;
                }

                String desc = msg.toString();
                Logger.log(BubbleFloater.class, "handler message :" + desc);

                return false;
            }
        };
    }

    @Override
    public BaseFloatView getTopFloatView() {
        return getBubbleView();
    }

    @Override
    public void onClick(View v) {
        StatsReporter.recordEvent("game_SDK_Visit");
        HubbleTracker.getInstance().trackEvent("bubbleClick");

        // Dismissing goes idle with no hide check, then the center is recorded so listeners of
        // click_bubble can read it through getCenter.
        dismissBubble(true);

        computeCenter(v); // 获取气泡坐标
        getKeyHandler().notifyListeners("click_bubble");

        // 点击消除所有未读公告标记
        TagManager.getInstance().markAllRead();
    }

    @Override
    public void onLogout() {
        // A suppressed bubble gets onHidden on the handler thread and is marked handled, which
        // clears suppression; the floaters are refreshed in every case.
        if (isSuppressed()) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    BaseFloatView v = getBubbleView();
                    if (v != null) {
                        v.onHidden();
                    }
                }
            });
            markHandled();
        }

        refreshFloaters();
    }

    @Override
    public void onGetAccount(GameAccount account) {
        // A null account detaches the floater; any other account looks up the active activity
        // again.
        if (account == null) {
            detachAndGetActivity();
            return;
        }

        getActiveActivity();
    }

    @Override
    public boolean isAuthorizationMissing() {
        boolean shouldHide = super.isAuthorizationMissing();
        Logger.log(BubbleFloater.class, "super.shouldHide():" + shouldHide);

        boolean shouldHideFloat = getFloaterManager().isFloatShowing();
        boolean neverShowNow = neverShow.get();
        Logger.log(BubbleFloater.class, "mShouldHideFloat:" + shouldHideFloat + ", mNeverShow:" + neverShowNow);

        // Hidden when the base class reports missing authorization, a float is showing, or the
        // bubble was closed for good.
        return super.isAuthorizationMissing() || isHiddenOrDisabled();
    }


    public BubbleView getBubbleView() {
        // Casts the base class's top view, which getTopFloatView above also returns.
        return (BubbleView) super.getTopFloatView();
    }
}
