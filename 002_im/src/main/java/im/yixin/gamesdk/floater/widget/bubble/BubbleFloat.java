/*
 * Shows a draggable bubble and a bottom trigger area over host activities, and moves them through
 * shown, idle and active states with messages on the attacher's handler. Message 1 stores the
 * state carried in arg1 and refreshes the floaters, message 2 is the hide timeout, and message 3
 * is a delayed refresh after a position save. Drag events from the float dispatcher show or hide
 * the trigger area (floater 0) while the bubble (floater 1) is dragged. Static flags stop all
 * instances from attaching after the user closes the bubble, and limit exposure reporting to once
 * per process.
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

import im.yixin.common.dialog.AlertDialogFactory;
import im.yixin.common.log.Logger;
import im.yixin.common.localaction.UrlDispatcher;
import im.yixin.common.util.ScreenUtil;
import im.yixin.gamesdk.activity.BaseActivity;
import im.yixin.gamesdk.api.YXGameCallbackListener;
import im.yixin.gamesdk.authorization.AccountStateListener;
import im.yixin.gamesdk.bootstrap.SdkInitializer;
import im.yixin.gamesdk.floater.FloatManager;
import im.yixin.gamesdk.floater.manager.FloatReminderManager;
import im.yixin.gamesdk.floater.model.FloatMessage;
import im.yixin.gamesdk.floater.widget.FloaterAttacher;
import im.yixin.gamesdk.floater.widget.FloatParams;
import im.yixin.gamesdk.floater.widget.FloatView;
import im.yixin.gamesdk.meta.InnerGameAccount;
import im.yixin.gamesdk.storage.SdkPreferences;
import im.yixin.gamesdk.tracking.HubbleTracker;
import im.yixin.gamesdk.tracking.StatsReporter;
import im.yixin.util.YXLog;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class BubbleFloat extends FloaterAttacher implements View.OnClickListener, AccountStateListener {
    /**
     * Milliseconds (30 s) between startTrigger and the message-2 timeout that dismisses the
     * bubble.
     */
    private static final int HIDE_DELAY = 30000;

    /**
     * Holds the most recently constructed instance, since the constructor assigns it.
     */
    private static BubbleFloat instance;
    private int posX;
    private int posY;

    /**
     * Static, so the exposure in autoAttach is reported once across all instances.
     */
    private static boolean exposureReported;

    /**
     * Static: once set by neverShowAgain, autoAttach returns early and isSuppressed stays true for
     * every instance.
     */
    private static AtomicBoolean neverShow = new AtomicBoolean(false);
    /**
     * Stays null until computeCenter runs on a bubble click or a message click.
     */
    private int[] centerPoint;//气泡落点
    private FloatMessage message;

    private boolean dismissed;//气泡超时消失
    private boolean triggered;//唤起拖动球

    private final int LEVEL_ONE = 1;
    private final int LEVEL_TWO = 2;
    private final int LEVEL_THREE = 3;

    /**
     * State codes are 1, 2 and 4, and travel as arg1 of handler message 1.
     */
    int STATE_SHOWN = LEVEL_ONE;
    int STATE_IDLE = LEVEL_TWO;
    int STATE_ACTIVE = 4;

    /**
     * Only the message-1 branch of the handler callback writes this, so state changes take effect
     * on the handler's thread.
     */
    private AtomicInteger state = new AtomicInteger(STATE_IDLE);

    /**
     * Set by suppress and cleared by unsuppress; only isActive reads it, and isSuppressed() does
     * not.
     */
    private AtomicBoolean suppressed = new AtomicBoolean(false);

    public BubbleFloat(FloatManager floatManager) {
        super(floatManager);
        instance = BubbleFloat.this;
        initPosition();
    }

    /**
     * Removing first restarts the 30 s countdown instead of queuing a second timeout.
     */
    private void resetHideTimer() {
        getHandler().removeMessages(2);
        getHandler().sendEmptyMessageDelayed(2, HIDE_DELAY);
    }

    /**
     * Five seconds later the state becomes shown; removing pending message 1 first lets only the
     * latest state request win.
     */
    private void scheduleShow() {
        if (isAttached()) {
            Message msg = getHandler().obtainMessage(1, STATE_SHOWN, 0);
            getHandler().removeMessages(1);
            getHandler().sendMessageDelayed(msg, 5000);
        }
    }

    private int getState() {
        return state.get();
    }

    /**
     * The message is stored even when the fetch fails; a non-zero code also schedules the bubble
     * to show.
     */
    private void requestMessages() {
        getFloaterManager().fetch(new YXGameCallbackListener<FloatMessage>() {
            @Override
            public void callback(int code, FloatMessage msg) {
                updateMessage(msg);
                if (code != 0) {
                    scheduleShow();
                }
            }
        });
    }

    /**
     * The bubble is null until the floaters exist, so the view is updated only when it is present.
     */
    private void updateMessage(FloatMessage msg) {
        message = msg;
        FloatReminderManager.getInstance().updateCommonMessage(msg);

        if (getBubble() != null)
            getBubble().showMessages();
    }

    /**
     * A drag release (isDrag true, from onClick) does not schedule a new show; a close event does,
     * 5 s later.
     */
    private void onFloatClosed(boolean isDrag) {
        setIdle();
        if (!isDrag) {
            scheduleShow();
        }

        refreshFloaters();
    }

    /**
     * Uses the stored position, not the on-screen location: posX 0, posY 600 and a 100×100 view
     * give (50, 650).
     */
    private void computeCenter(View v) {
        centerPoint = new int[2];
        centerPoint[0] = posX + v.getWidth() / 2;
        centerPoint[1] = posY + v.getHeight() / 2;
    }

    public static BubbleFloat getInstance() {
        return instance;
    }

    /**
     * A position outside the screen resets to x 0 and a third of the height, e.g. a 1920 px screen
     * gives y 640, and refreshes.
     */
    public void initPosition() {
        int[] pos = new int[2];
        SdkPreferences.loadFloatWindowPosition(pos);
        posX = pos[0];
        posY = pos[1];

        //保存的位置超出屏幕范围时重置
        if (posX < 0 || posX >= ScreenUtil.screenWidth || posY < 0 || posY >= ScreenUtil.screenHeight) {
            setPosition(0, ScreenUtil.screenHeight / 3, true);
        }
    }

    /**
     * Returns a new array, so callers cannot change the stored position through it.
     */
    public int[] getPosition() {
        return new int[]{posX, posY};
    }

    public boolean isSuppressed() {
        return getHost().isFloatVisible() || neverShow.get();
    }

    public int[] getCenterPoint() {
        return centerPoint;
    }

    public FloatMessage getMessage() {
        return message;
    }

    public boolean hasTitle() {
        return message != null && !TextUtils.isEmpty(message.getTitle());
    }

    /**
     * Sets the active state at once and drops any delayed show queued by scheduleShow.
     */
    void requestShow() {
        if (isAttached()) {
            Message msg = getHandler().obtainMessage(1, STATE_ACTIVE, 0);
            getHandler().removeMessages(1);
            getHandler().sendMessage(msg);
        }
    }

    public void suppress() {
        suppressed.set(true);
        setIdle();
    }

    /**
     * Queues an idle state change for the handler to apply, replacing any pending state change.
     */
    public void setIdle() {
        if (isAttached()) {
            getHandler().removeMessages(1);
            getHandler().obtainMessage(1, STATE_IDLE, 0).sendToTarget();
        }
    }

    public void unsuppress() {
        suppressed.set(false);
    }

    public void refresh() {
        refreshFloaters();
    }

    public void neverShowAgain() {
        neverShow.set(true);
        refreshFloaters();
    }

    public boolean isSuppressedFlag() {
        return suppressed.get();
    }

    public boolean isActive() {
        return !isSuppressedFlag() && getState() == STATE_ACTIVE;
    }

    /**
     * Being triggered hides the bubble view even while the state is shown.
     */
    public boolean isShowing() {
        return getState() == STATE_SHOWN && !isTriggered();
    }

    protected boolean canShowBubble() {
        return hasTitle() && (!isDismissed());
    }

    /**
     * Once dismissed, the timeout message is left queued.
     */
    protected void cancelHideTimer() {
        if (!isDismissed())
            getHandler().removeMessages(2);
    }

    /**
     * The dialog is not cancelable, so it closes only through one of its two buttons; it shows
     * only when the current activity is alive.
     */
    public void showCloseConfirm() {
        Activity a = getHost().getCurrentActivity();
        if (SdkInitializer.isActivityAlive(a)) {
            AlertDialog.Builder builder = AlertDialogFactory.createBuilder(a);

            builder.setMessage("关闭悬浮窗后此次游戏进程将不再显示，确认关闭吗？");
            builder.setNegativeButton("再用用看", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    getBubble().updateVisibility(false);
                    getBubble().restorePosition2();
                }
            });
            builder.setPositiveButton("狠心关闭", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    neverShowAgain();
                    StatsReporter.report("game_SDK_SettingClicks_Turnoff", false);
                    HubbleTracker.getInstance().trackEvent4("hideBubbleConfirm");
                }
            });

            builder.setCancelable(false);
            builder.show();
        }
    }

    /**
     * Builds the rectangle in screen coordinates: a location (100, 200) and a 50×40 view give
     * (100, 200, 150, 240).
     */
    public RectF getViewRect(View view) {
        int loaction[] = new int[2];
        view.getLocationOnScreen(loaction);

        return new RectF(loaction[0], loaction[1], loaction[0] + view.getWidth(), loaction[1] + view.getHeight());
    }

    /**
     * Saves on every call; with saveNow, message 3 refreshes 100 ms later, and a burst of calls
     * yields one refresh.
     */
    public void setPosition(int x, int y, boolean saveNow) {
        posX = x;
        posY = y;
        SdkPreferences.saveFloatWindowPosition(x, y);

        if (saveNow) {
            getHandler().removeMessages(3);
            getHandler().sendEmptyMessageDelayed(3, 100);
        }
    }

    /**
     * Does nothing without a title; a null view leaves the previous center point in place.
     */
    public void onMessageClick(Context context, View view) {
        if (hasTitle()) {
            FloatMessage msg = getMessage();
            if (view != null) {
                computeCenter(view);
            }

            UrlDispatcher.getInstance().dispatch(context, msg.getUrl());
            StatsReporter.report("GAME_SDK_MessageClicks");

            getFloaterManager().reportClick(msg.getMessageId());
        }
    }

    @Override
    public void onEvent(String event) {
        // Floaters index 0 is the trigger area and index 1 the bubble, and the length check skips
        // drag events before both exist.
        switch (event) {
            case "dialog_msg_has_shown":
                getAttachedActivity();
                requestMessages();
                break;

            case "bubble_drag_moving": {
                FloatView float2[] = getFloaters();
                if (float2 != null && float2.length >= 2) {
                    float2[0].setVisibility(View.VISIBLE);
                }
            }
            break;

            case "bubble_drag_trigger": {
                FloatView float2[] = getFloaters();
                if (float2 != null && float2.length >= 2) {
                    float2[0].setVisibility(View.GONE);
                    getBubble().updateVisibility(true);
                }
            }
            break;

            case "bubble_drag_done":
                FloatView float1[] = getFloaters();
                if (float1 != null && float1.length >= 2) {
                    float1[0].setVisibility(View.GONE);
                }
                break;

            case "close_float_window":
                onFloatClosed(false);
                break;

            default:
                break;
        }
    }

    /**
     * Returns true and marks the trigger area selected when the point lies inside its hidden-area
     * view on screen.
     */
    public boolean updateTriggerHover(float x, float y) {
        boolean ret = false;
        FloatView float2[] = getFloaters();
        if (float2 != null && float2.length > 1) {
            TriggerArea area = (TriggerArea) float2[0];
            ret = getViewRect(area.getTriggerHiddenAreaView()).contains(x, y);
            area.setMarkSelected(ret);
        }

        return ret;
    }

    public boolean isPositionChanged(int x, int y) {
        return x != posX || y != posY;
    }

    @Override
    protected FloatView[] createFloaters(Activity activity) {
        // The order matters: onEvent and updateTriggerHover use index 0 as the full-width bottom
        // trigger area.
        FloatView float1 = new TriggerArea(FloatParams.createSizedParams(ScreenUtil.getScreenWidth(SdkInitializer.getHostContext()), WindowManager.LayoutParams.WRAP_CONTENT, true, Gravity.BOTTOM), this);
        FloatView float2 = new BubbleView(FloatParams.createParams(50, 50), this);
        float2.setOnClickListener(this);
        return new FloatView[]{float1, float2};
    }

    /**
     * Clears the suppressed flag first; a triggered bubble goes idle, otherwise the drop position
     * is saved without an immediate refresh and a show is scheduled.
     */
    public void onPreIdle(int posX, int posY) {
        YXLog.e(BubbleFloat.class, "preIdle:" + posX + ", " + posY);
        unsuppress();
        if (!isSuppressed()) {
            if (isTriggered()) {
                setIdle();
            } else {
                setPosition(posX, posY, false);
                scheduleShow();
            }
        }
    }

    @Override
    public void autoAttach(Activity a) {
        Logger.debug(BubbleFloat.class, "attach bubble");

        // After neverShowAgain the superclass attach is skipped.
        if (neverShow.get()) {
            Logger.debug(BubbleFloat.class, "bubble never show");
            return;
        }

        super.autoAttach(a);

        if (!exposureReported) {
            StatsReporter.report("game_SDK_Exposure");
            HubbleTracker.getInstance().trackEvent4("bubbleShow");
            exposureReported = true;
        }
    }

    @Override
    protected boolean isAutoAttachEnabled() {
        // Attaches only while the host reports its dialog idle.
        return getHost().isDialogIdle();
    }

    @Override
    protected boolean isExcluded(Activity a) {
        // A BaseActivity that opts out of the bubble, or any SDK activity, gets no bubble.
        if (a instanceof BaseActivity) {
            BaseActivity ba = (BaseActivity) a;
            if (!ba.showBubble()) {
                return true;
            }
        }

        return SdkInitializer.isSdkActivity(a) || super.isExcluded(a);
    }

    @Override
    public void onAccountChange() {

    }

    @Override
    public void onLogout() {
        // Only a triggered bubble is paused, and the pause is posted so it runs after dismiss has
        // already cleared the flags.
        if (isTriggered()) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    FloatView view = getBubble();
                    if (view != null) {
                        view.onPause();
                    }
                }
            });
            dismiss();
        }

        refreshFloaters();
    }

    @Override
    protected Handler.Callback createHandlerCallback() {
        return new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // Message 1 carries the new state in arg1.
                    case 1:
                        state.set(msg.arg1);
                        refreshFloaters();
                        break;

                    // The hide timeout dismisses the bubble, clears its messages and schedules the
                    // next show.
                    case 2:
                        dismiss();
                        getBubble().dismissMessages();
                        scheduleShow();
                        break;

                    case 3:
                        refreshFloaters();
                        break;

                    default:
                        break;
                }

                Logger.debug(BubbleFloat.class, "handler message :" + msg.toString());
                // Returning false lets the Handler's own handleMessage run as well.
                return false;
            }
        };
    }

    @Override
    public FloatView getTopFloater() {
        return getBubble();
    }

    @Override
    public void onClick(View v) {
        // A bubble tap counts as a drag-close, so no show is rescheduled before the click is
        // dispatched.
        StatsReporter.report("game_SDK_Visit");
        HubbleTracker.getInstance().trackEvent4("bubbleClick");

        onFloatClosed(true);
        computeCenter(v);
        getFloatDispatcher().dispatch("click_bubble");

        FloatReminderManager.getInstance().reportAll();
    }

    @Override
    public void onGetAccount(InnerGameAccount ga) {
        // A null account detaches; otherwise the manager's callback and account are cleared before
        // reattaching.
        if (ga == null) {
            detachAndGetActivity();
        } else {
            getFloaterManager().clearCallback(null);
            getFloaterManager().resetAccount(null);
            getAttachedActivity();
        }
    }

    @Override
    public boolean isNotAuthorized() {
        Logger.debug(BubbleFloat.class, "super.shouldHide():" + super.isNotAuthorized());
        Logger.debug(BubbleFloat.class, "mShouldHideFloat:" + getHost().isFloatVisible() + ", mNeverShow:" + neverShow.get());
        // Hidden when the superclass refuses or when isSuppressed is true.
        return super.isNotAuthorized() || isSuppressed();
    }

    public BubbleView getBubble() {
        return (BubbleView) super.getTopFloater();
    }

    public boolean isDismissed() {
        return dismissed;
    }

    public void dismiss() {
        dismissed = true;
        triggered = false;
    }

    public boolean isTriggered() {
        return triggered;
    }

    /**
     * Enters trigger mode, goes idle and starts the 30 s hide timer.
     */
    public void startTrigger() {
        triggered = true;
        setIdle();
        resetHideTimer();
    }
}
