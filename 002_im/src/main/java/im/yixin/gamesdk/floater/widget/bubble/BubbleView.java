/*
 * Shows a draggable floating bubble in its own overlay window, snaps it to the left, right or top
 * edge when released, partly tucks it past that edge while idle, and can pop a short text message
 * out beside the icon in a second window. Touch events move the bubble through moveToClamped, and
 * on release animateTo bounces it to an edge and reports the final position to the BubbleFloater
 * controller. The controller also supplies the message, handles message clicks and holds the
 * shown, paused and suppressed states. MessageEdge picks the side, background and scale pivots,
 * while each MessageGroup owns one side's message window and width animators. The edge field is
 * non-null exactly while a message is out: showMessages sets it, detachMessages clears it, and
 * getShowMsgGroup uses it to pick the active group.
 */
package im.yixin.gamesdk.floater.widget.bubble;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.yixin.common.log.Logger;
import im.yixin.common.util.ScreenUtil;
import im.yixin.common.util.ViewUtil;
import im.yixin.common.widget.ViewId;
import im.yixin.game.sdk.core.R;
import im.yixin.game.sdk.core.R2;
import im.yixin.gamesdk.floater.SimpleAnimatorListener;
import im.yixin.gamesdk.floater.model.FloatMessage;
import im.yixin.gamesdk.floater.tag.TagManager;
import im.yixin.gamesdk.floater.widget.BaseFloatView;
import im.yixin.gamesdk.plugin.PluginHost;

/**
 * 气泡视图
 * 展示气泡图标/消息/礼包提醒
 */
public class BubbleView extends BaseFloatView {

    /**
     * Shared by the patch scale animation and the message width animators, so the icon patch and
     * the text grow and shrink together over the same 100 ms.
     */
    private static final int DURATION = 100;

    /**
     * LEFT places the text to the left of the icon, so it has to grow leftward from the icon.
     * RIGHT grows rightward.
     */
    enum MessageEdge {
        LEFT(1.0f, 1.0f),   // 消息在图标左边，放在右屏幕从右向左展开
        RIGHT(0f, 0f);      // 消息在图标右边，放在左屏幕从左向右展开

        /**
         * A fraction of the view's own width, used with RELATIVE_TO_SELF. With 1.0 the scale is
         * anchored at the right edge and with 0 at the left edge, so both show and hide stay
         * pinned on the icon side.
         */
        private final float mPivotXShow; // 放缩时X方向的锚点坐标
        private final float mPivotXHide;

        MessageEdge(float pivotXShow, float mPivotXHide) {
            mPivotXShow = pivotXShow;
            this.mPivotXHide = mPivotXHide;
        }

        public float pivotXHide() {
            return mPivotXHide;
        }

        public float pivotXShow() {
            return mPivotXShow;
        }

        /**
         * 根据消息展示边界创建消息的视图
         */
        public ViewGroup createMessageView(Context context, BubbleFloater controller) {
            // Inflates a fresh layout on every call, so each attach gets a new, unparented view.
            // The gravity keeps the text against the icon: LEFT right-aligns it and RIGHT
            // left-aligns it.
            LinearLayout mMessageLayout = (LinearLayout) ViewUtil.inflateView(context, R.layout.float_message);
            TextView mMessageView = (TextView) ViewUtil.findView(mMessageLayout, R.id.yx_game_sdk_message);
            int gravity = 0;
            if (this == LEFT) {
                gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            } else {
                gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            }
            mMessageLayout.setGravity(gravity);
            mMessageView.setGravity(gravity);
            FloatMessage message = controller.getMessage();
            // With no message, the title is simply not set on the freshly inflated view.
            if (message != null) {
                mMessageView.setText(message.getTitle());
            }
            mMessageView.setBackgroundResource((this == LEFT ? R.drawable.yx_game_sdk_float_message_left_bg
                    : R.drawable.yx_game_sdk_float_message_right_bg));
            // These values are raw pixels, not dp.
            mMessageView.setPadding(5, 0, 5, 0);
            return mMessageLayout;
        }
    }

    /**
     * One instance per side. anchorView is the patch beside the icon that scales in and out.
     * messageView lives in its own WindowManager window and is null until attach and again after
     * release.
     */
    class MessageGroup implements OnClickListener {

        private final MessageEdge edge;
        View anchorView;
        TextView messageText;
        private ViewGroup messageView;
        private ValueAnimator hideAnimator;
        private Animator showAnimator;

        public MessageGroup(MessageEdge edge, View anchorView) {
            this.edge = edge;
            this.anchorView = anchorView;
        }

        /**
         * Only X scales: 0 to 1 when showing and 1 to 0 when hiding. Because of fillAfter, a
         * hidden patch stays collapsed until the next show animation replaces it.
         */
        private Animation createScaleAnimation(boolean isShowing) {
            float fromX = isShowing ? 0f : 1f;
            float toX = isShowing ? 1f : 0f;
            float fromY = 1f, toY = 1f;

            ScaleAnimation hideAnim = new ScaleAnimation(fromX, toX,
                    fromY, toY,
                    Animation.RELATIVE_TO_SELF, isShowing ? edge.pivotXShow() : edge.pivotXHide(),
                    Animation.RELATIVE_TO_SELF, 0);
            hideAnim.setDuration(DURATION);
            hideAnim.setFillAfter(true);
            return hideAnim;
        }

        /**
         * Runs on every width-animator frame. For LEFT, a left margin equal to the unused width
         * keeps the text's right edge fixed against the icon. For example, a 300 px window with an
         * animated width of 120 gets leftMargin 180, so the text fills the rightmost 120 px.
         */
        private void setMessageWidth(int width) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) (messageText.getLayoutParams());
            layoutParams.width = width;
            if (edge == MessageEdge.LEFT) {
                layoutParams.leftMargin = messageView.getWidth() - width;
            }
            messageText.setLayoutParams(layoutParams);
            messageText.requestLayout();
        }

        /**
         * Scales the patch in, then widens the text from 0 to 150 dp. It is run through post from
         * show, so messageView.getWidth(), which setMessageWidth reads, comes from a laid-out
         * window.
         */
        private void expand() {
            if (showAnimator != null) {
                showAnimator.cancel();
            }

            // 放大气泡的动画
            if (anchorView != null) {
                anchorView.startAnimation(createScaleAnimation(true));
            }

            if (messageView == null) {
                return;
            }

            // ValueAnimator calls onAnimationEnd after a cancel too. The flag makes a cancelled
            // expand skip text selection and controller.suppress(), which a later moveTo relies on
            // to know the message should follow the bubble.
            SimpleAnimatorListener listener = new SimpleAnimatorListener() {
                private boolean cancelled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (cancelled) {
                        return;
                    }
                    messageText.setSelected(true);
                    controller.suppress();
                }
            };

            // 展开消息视图的动画
            showAnimator = createWidthAnimator(this, 0, ScreenUtil.dipToPx(150), listener);
            showAnimator.start();
        }

        /**
         * With no message window there is nothing to animate, so it releases at once, which also
         * clears edge. Both animators are cancelled so a running expand stops widening, and the
         * shrink starts from the current width, even mid-expand.
         */
        private void collapse() {
            if (messageView == null) {
                release();
                return;
            }
            // Cancelling a running hide animator fires its end listener, which releases the group;
            // this is why messageView is checked again below.
            if (hideAnimator != null) {
                hideAnimator.cancel();
            }
            if (showAnimator != null) {
                showAnimator.cancel();
            }

            // 缩小气泡的动画
            if (anchorView != null && anchorView.getVisibility() == View.VISIBLE) {
                anchorView.startAnimation(createScaleAnimation(false));
            }

            if (messageView == null) {
                return;
            }

            // Runs on natural end and on cancel alike, so the window is always released once the
            // shrink stops.
            SimpleAnimatorListener listener = new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    release();
                }
            };
            // 收起消息视图的动画
            hideAnimator = createWidthAnimator(this, messageView.getWidth(), 0, listener);
            hideAnimator.start();
        }

        /**
         * detachMessages hides the group for the current edge and clears edge. Nulling the fields
         * afterwards makes refresh and collapse treat this group as having no window.
         */
        private void release() {
            detachMessages();
            messageText = null;
            messageView = null;
        }

        /**
         * Re-runs fillMessageParams so the message window keeps its offset from the bubble after a
         * move.
         */
        private void refresh() {
            if (messageView == null) {
                return;
            }
            updateMessageView(edge, messageView);
        }

        /**
         * Builds a new message view each time and routes text clicks to onClick. The window size
         * and position come from fillMessageParams, not from the height passed here.
         */
        public void attach() {
            String edgeName = edge.name();
            Logger.debug(BubbleView.class, "visible message views :" + edgeName);
            // 设置float_message视图的相关属性

            messageView = edge.createMessageView(getContext(), controller);

            messageText = (TextView) ViewUtil.findView(messageView, R.id.yx_game_sdk_message);

            messageText.setOnClickListener(this);

            // 在窗口添加气泡视图
            addMessageView(edge, messageView, anchorView.getHeight(), anchorView);
        }

        /**
         * expand is posted rather than called so it runs after the newly added window has been
         * laid out.
         */
        public void show() {
            attach();
            messageText.post(new Runnable() {
                @Override
                public void run() {
                    expand();
                }
            });
        }

        /**
         * Hides the patch and removes the window but keeps the references, unlike release.
         * showMessages uses it to clear the opposite side.
         */
        public void hide() {
            anchorView.setVisibility(View.INVISIBLE);
            if (messageView != null) {
                removeMessageView(messageView);
            }
        }

        /**
         * Collapses first. A message with a URL goes to the controller; any other click falls back
         * to the bubble's own click listener, the same as tapping the icon.
         */
        @Override
        public void onClick(View v) {
            hideMessageGroup();
            FloatMessage message = controller.getMessage();
            if (message != null && !TextUtils.isEmpty(message.getUrl())) {
                controller.onMessageClick(getContext(), BubbleView.this);
            } else {
                clickListener.onClick(BubbleView.this);
            }
        }
    }

    private final BubbleFloater controller;
    /**
     * System drag threshold in pixels. Only moves beyond it send the drag notifications.
     */
    private int touchSlop;
    /**
     * Raw screen coordinates at touch down, paired with the window position at that moment. Moves
     * are computed as total offsets from these, not step by step.
     */
    private float touchDownRawX;
    private float touchDownRawY;
    private long touchDownTime;
    private int startX;
    private int startY;
    /**
     * setOnClickListener stores the listener here rather than on the View, so clicks are delivered
     * only by onTouchEvent's own tap test and by message clicks.
     */
    private OnClickListener clickListener;

    /**
     * These fields are filled by ViewUtil.injectViews in the constructor and stay null until then.
     */
    @ViewId(R2.id.yx_game_sdk_float_view_icon)
    private ImageView iconView;
    @ViewId(R2.id.yx_game_sdk_float_view)
    private View floatView;
    @ViewId(R2.id.yx_game_sdk_message_left_patch)
    private View leftPatch;
    @ViewId(R2.id.yx_game_sdk_message_right_patch)
    private View rightPatch;
    @ViewId(R2.id.yx_game_sdk_gift_reminder)
    private View giftReminder;

    private MessageGroup rightGroup;
    private MessageGroup leftGroup;
    /**
     * Shared by animateTo and peekOut. Each cancels the other's animation before starting, and a
     * touch down cancels it as well.
     */
    private ValueAnimator animator;
    private MessageEdge edge;

    private AnimationSet showAnimationSet;

    /**
     * The position comes from the controller before inflating. Views must be injected before
     * initMessageGroups, because the groups keep the patch views.
     */
    public BubbleView(WindowManager.LayoutParams frame, BubbleFloater controller) {
        super(frame);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        this.controller = controller;
        restorePosition2();
        ViewUtil.inflateView(getContext(), R.layout.bubble_view, this);
        ViewUtil.injectViews(this, this);

        initMessageGroups();
    }

    private boolean isOverTrigger() {
        return controller.isPositionChanged(getCurrentX(), getCurrentY());
    }

    private void savePosition() {
        controller.onPreIdle(getCurrentX(), getCurrentY());
    }

    private void notifyIdle() {
        controller.scheduleStateChange();
    }

    private void resavePosition() {
        savePosition();
    }

    /**
     * A fade plus a scale from 0 about the center over 200 ms. It is rebuilt each time the bubble
     * turns visible, because updateVisibility discards the previous set.
     */
    private void createShowAnimation() {
        showAnimationSet = new AnimationSet(true);
        showAnimationSet.setDuration(200);
        showAnimationSet.setFillEnabled(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        showAnimationSet.addAnimation(alphaAnimation);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1f, 0.0f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        showAnimationSet.setInterpolator(new AccelerateDecelerateInterpolator());
        showAnimationSet.addAnimation(scaleAnimation);
    }


    private MessageEdge computeEdge() {
        // Compares x with the midpoint of the free travel. On a 1080 px screen with a 120 px
        // bubble the midpoint is 480: x=300 gives RIGHT (text to the right), and x=900 gives LEFT.
        return getCurrentX() <= ((getScreenWidth() - getWidth()) / 2) ? MessageEdge.RIGHT : MessageEdge.LEFT;
    }

    /**
     * 创建改变消息视图宽度的动画
     */
    private ValueAnimator createWidthAnimator(final MessageGroup group, final int from, final int to, Animator.AnimatorListener listener) {
        // Animates an integer width and applies each value through group.setMessageWidth. The
        // caller starts it.
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                group.setMessageWidth(value);
            }
        });

        animator.addListener(listener);
        return animator;
    }

    /**
     * 滑动到贴边并缩回气泡的效果
     */
    private void shiftMessageMargins(int margin) {
        // Edges are tested in the order left, top, right, bottom, and only the first match
        // applies, so at the top-right corner the top shift wins. A margin of 40 at the left edge
        // sets left -40 and right 40, sliding floatView 40 px past the edge. Away from every edge
        // nothing changes.
        if (isAtLeftEdge()) {
            setFloatMargins(-margin, 0, margin, 0);
        } else if (isAtTopEdge()) {
            setFloatMargins(0, -margin, 0, margin);
        } else if (isAtRightEdge()) {
            setFloatMargins(margin, 0, -margin, 0);
        } else if (isAtBottomEdge()) {
            setFloatMargins(0, margin, 0, -margin);
        }
    }

    private void setFloatMargins(int left, int top, int right, int bottom) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) floatView.getLayoutParams();
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        layoutParams.rightMargin = right;
        layoutParams.bottomMargin = bottom;
        floatView.setLayoutParams(layoutParams);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void animateTo(final int x, final int y, boolean animated) {
        // Screen size is refreshed first so the adjusted target matches the current orientation.
        initScreenSize();
        int targetX = (int) adjustX(x);
        int targetY = (int) adjustY(y);

        // 判断横向或纵向移动
        boolean isHorizontal = false;
        // Picks between a side and the top. The distance to the nearer side is compared with the
        // distance to the top: target (200, 900) on a 1080 px screen gives 200 < 900, so it goes
        // to x=0 and keeps y; target (500, 100) gives 500 ≥ 100, so it goes to y=0 and keeps x.
        boolean onLeftSide = targetX < getScreenWidth() / 2;
        int space = onLeftSide ? targetX : Math.abs(getScreenWidth() - targetX);
        isHorizontal = space < targetY;

        int endX;
        int endY;

        if (isHorizontal) {
            endY = y;
            endX = onLeftSide ? 0 : getScreenWidth() - getWidth();
        } else {
            endX = x;
            endY = 0;
        }

        // Any running snap or peek animation is stopped so two animators never move the window at
        // once.
        if (animator != null) {
            animator.cancel();
        }

        if (animated) {
            // Only one axis animates, with a bounce, while the other stays at the given value.
            // onAnimationEnd also runs on cancel, so the position is saved even if a new touch
            // interrupts the snap.
            final boolean isH = isHorizontal;
            int startAnimValue = isH ? x : y;
            int endAnimValue = isH ? endX : endY;
            animator = ValueAnimator.ofInt(startAnimValue, endAnimValue);
            animator.setInterpolator(new BounceInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    int dx = isH ? value : x;
                    int dy = isH ? y : value;
                    moveToClamped(dx, dy);
                }
            });
            animator.addListener(new SimpleAnimatorListener() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    savePosition();
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    controller.pauseAutoShow();
                }
            });
            animator.start();
        } else {
            // Without animation it jumps straight to the edge and saves immediately.
            moveToClamped(endX, endY);
            savePosition();
        }
    }

    /**
     * Returns null only when edge is null, meaning no message is out.
     */
    private MessageGroup getShowMsgGroup() {
        if (edge == MessageEdge.LEFT) return leftGroup;
        if (edge == MessageEdge.RIGHT) return rightGroup;
        return null;
    }

    private void setRes(boolean isStill) {
        boolean isShown = controller.isShown();
        // The idle icon shows while the bubble is tucked still or the controller reports shown;
        // otherwise the active icon is used.
        int resid = (isStill || isShown) ? R.drawable.ic_bubble_idle : R.drawable.ic_bubble_active;
        iconView.setImageResource(resid);
    }

    private void initMessageGroups() {
        Logger.debug(BubbleView.class, "init message views");

        // 创造左右气泡消息视图
        leftGroup = new MessageGroup(MessageEdge.LEFT, leftPatch);
        rightGroup = new MessageGroup(MessageEdge.RIGHT, rightPatch);
    }

    @Override
    protected void moveTo(int x, int y, boolean animated) {
        super.moveTo(x, y, animated);
        // The message window follows the bubble only while a message is out and the controller is
        // suppressed, which expand sets once the text is fully open.
        if (edge == null || !controller.isSuppressed()) return;
        MessageGroup showMsgGroup = getShowMsgGroup();
        if (showMsgGroup != null) {
            showMsgGroup.refresh();
        }
    }

    /**
     * Prepares for a drag: stops snap and peek motion, pauses auto show, collapses any message,
     * pulls the bubble fully back into its window and shows the active icon.
     */
    private void resetOnTouchDown() {
        if (animator != null) {
            animator.cancel();
        }
        controller.pauseAutoShow();
        hideMessageGroup();
        clearMargins();
        setRes(false);
    }

    @Override
    public void attachToActivity(Activity activity, View window) {
        super.attachToActivity(activity, window);
        // Messages are offered on every attach. showMessages itself returns when the controller
        // disallows them or one is already out.
        showMessages();
    }

    protected void removeMessageView(View messageView) {
        // Does nothing when the controller reports it is not attached or the view has no parent.
        // Window manager exceptions are swallowed, so removal never throws from here.
        if (messageView == null) {
            return;
        }

        if (!controller.isAttached()) {
            return;
        }
        try {
            if (messageView.getParent() != null) {
                getWindowManager().removeView(messageView);
            }
        } catch (Exception e) {

        }
    }

    protected void addMessageView(MessageEdge edge, View messageView, int contentHeight, View anchorView) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        // Starts from the bubble window's own attributes, then overrides only position and size.
        params.copyFrom(getAttributes());
        fillMessageParams(edge, params);
        getWindowManager().addView(messageView, params);

        anchorView.setVisibility(View.VISIBLE);
    }

    /**
     * RIGHT starts the window 50 dp to the right of the bubble's x. LEFT starts it 150 dp to the
     * left, its full width, so its right edge meets the bubble's x. At density 2 with x=0 and
     * RIGHT, this gives x 100, width 300, height 60, and y 20 px below the bubble.
     */
    protected void fillMessageParams(MessageEdge edge, ViewGroup.LayoutParams p) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) p;
        //气泡的位置
        params.x = (edge == MessageEdge.RIGHT ? getCurrentX() + ScreenUtil.dipToPx(PluginHost.getHostContext(), 50)
                : getCurrentX() - ScreenUtil.dipToPx(PluginHost.getHostContext(), 150));
        params.y = getCurrentY() + ScreenUtil.dipToPx(PluginHost.getHostContext(), 20) / 2;
        params.width = ScreenUtil.dipToPx(PluginHost.getHostContext(), 150);
        params.height = ScreenUtil.dipToPx(PluginHost.getHostContext(), 30);

        // On one specific board string, the window is lifted by 21 px when it would reach the
        // screen bottom.
        if (Build.BOARD.contains("meizu_mx3")) {
            if (params.y + getHalfHeight() * 2 >= getScreenHeight()) {
                params.y -= 21;
            }
        }
    }

    protected void updateMessageView(final MessageEdge edge, ViewGroup messageView) {
        if (!controller.isAttached()) {
            return;
        }

        try {
            // Reuses the window's current params and refills them in place. Failures, such as a
            // view already removed, are swallowed.
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) messageView.getLayoutParams();

            fillMessageParams(edge, layoutParams);
            getWindowManager().updateViewLayout(messageView, layoutParams);
        } catch (Exception e) {

        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void peekOut(boolean animated) {
        // Only acts when the bubble sits exactly on one of the four edges.
        if (!isScreenSizeChanged()) {
            return;
        }

        if (animator != null) {
            animator.cancel();
        }

        // The shift is half the width for a side edge and half the height for the top or bottom
        // edge. Without animation, or below Honeycomb, it is applied at once and the controller is
        // told straight away.
        final int max = getHalfWidth();
        final int min = getHalfHeight();
        final int target = updateContentHeight() ? max : min;

        if (!animated || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            shiftMessageMargins(target);
            notifyIdle();
            return;
        }

        // The overshoot interpolator (tension 10) passes the target and then comes back. The
        // listener tracks the last value, switches to the idle icon the first time a value drops
        // (the turn back), then sets value to null so it stops checking.
        animator = ValueAnimator.ofInt(0, target);
        animator.setInterpolator(new OvershootInterpolator(10));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            Integer value = Integer.MIN_VALUE;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int dx = (Integer) animation.getAnimatedValue();

                if (value != null) {
                    if (dx < value) {
                        setRes(true);
                        value = null;
                    } else {
                        value = dx;
                    }
                }
                shiftMessageMargins(dx);
            }
        });
        // Also fires on cancel, so the controller hears about idling even when a touch cuts the
        // peek short.
        animator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                notifyIdle();
            }
        });
        animator.start();
    }


    protected void updateVisibility(boolean gone) {
        // Compares the expected state with this view's visibility, but applies it through
        // setFloatViewVisibility. Any running show animation is dropped, and a new one plays only
        // on a change from not visible to visible.
        int expect = gone ? View.GONE : View.VISIBLE;
        int visibility = getVisibility();
        Logger.debug(BubbleView.class, "updateVisibility visibility:" + visibility + ", expect:" + expect);
        if (visibility == expect) return;
        setFloatViewVisibility(expect);
        if (null != showAnimationSet) {
            showAnimationSet.cancel();
            showAnimationSet = null;
        }
        if (visibility != View.VISIBLE && expect == View.VISIBLE) {
            createShowAnimation();
            startAnimation(showAnimationSet);
        }
    }

    @Override
    public void detachFromActivity() {
        // The message window is removed before the base class detaches the bubble.
        detachMessages();
        super.detachFromActivity();
    }

    @Override
    public void onShown() {
        // The isShowing flag stops re-entry while peekOut or applyCurrentPosition runs, and
        // nothing happens while the controller is paused.
        if (isShowing.get() || controller.isPaused()) {
            Logger.debug(BubbleView.class, "return sync by , s:" + isShowing.get() + ", m:" + controller.isPaused());
            return;
        }
        boolean gone = controller.isAuthorizationMissing();
        Logger.debug(BubbleView.class, "hide:" + gone);
        updateVisibility(gone);
        setRes(false);
        if (!getVisible()) return;

        isShowing.set(true);
        // An idle-showable bubble tucks itself in. Otherwise the stored position is reapplied when
        // over the trigger or when not at an edge.
        if (controller.isIdleShowable()) {
            peekOut(true);
        } else if (isOverTrigger() || !isScreenSizeChanged()) {
            applyCurrentPosition();
        }
        isShowing.set(false);

        updateGiftReminder();
    }

    @Override
    public void onHidden() {
        hideMessageGroup();
    }

    @Override
    protected boolean keepsRelativePosition() {
        return true;
    }

    @Override
    protected void restorePosition() {
        // Edge pinning and the relative position are read before initScreenSize refreshes the
        // sizes. A bubble pinned right or bottom stays pinned; any other is scaled, so x=540 on a
        // 1080 px width becomes 960 on 1920.
        boolean isRight = getCurrentX() == getScreenWidth() - getWidth();
        boolean isBottom = getCurrentY() == getScreenHeight() - getHeight();
        float relativeX = getCurrentX() * 1.0f / getScreenWidth();
        float relativeY = getCurrentY() * 1.0f / getScreenHeight();
        initScreenSize();

        int screenX = isRight ? getScreenWidth() - getWidth() : (int) (getScreenWidth() * relativeX);
        int screenY = isBottom ? getScreenHeight() - getHeight() : (int) (getScreenHeight() * relativeY);

        setPosition(screenX, screenY);
        applyCurrentPosition();
    }

    /**
     * True when the bubble lies on any of the four edges.
     */
    public boolean isScreenSizeChanged() {
        return updateContentHeight() || isAtVerticalEdge();
    }

    public boolean updateContentHeight() {
        return isAtLeftEdge() || isAtRightEdge();
    }

    public boolean isAtVerticalEdge() {
        return isAtTopEdge() || isAtBottomEdge();
    }

    public boolean isAtLeftEdge() {
        // Exact comparisons: a bubble one pixel short of an edge does not count as on it.
        return getCurrentX() == 0;
    }

    public boolean isAtRightEdge() {
        // Uses the measured width, so before the first measure this compares x with the screen
        // width.
        return getCurrentX() + getMeasuredWidth() == getScreenWidth();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        resavePosition();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each measure while the controller is shown re-applies the tuck without animation.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (controller.isShown()) {
            peekOut(false);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                resetOnTouchDown();
                touchDownTime = System.currentTimeMillis();//用于点击事件判断

                touchDownRawX = event.getRawX();
                touchDownRawY = event.getRawY();
                startX = getCurrentX();
                startY = getCurrentY();
                return true;

            case MotionEvent.ACTION_MOVE:
                //截取符合条件的移动坐标
                int intervalX = (int) (event.getRawX() - touchDownRawX);
                int intervalY = (int) (event.getRawY() - touchDownRawY);
                int finalX = startX + intervalX;
                int finalY = startY + intervalY;

                moveToClamped(finalX, finalY);

                //判断点击还是移动
                if (Math.abs(intervalX) > touchSlop || Math.abs(intervalY) > touchSlop) {
                    controller.getKeyHandler().notifyListeners("bubble_drag_moving");
                    controller.isTouchInTrigger(event.getRawX(), event.getRawY());
                }
                return true;

            case MotionEvent.ACTION_UP:
                int upX = (int) (event.getRawX() - touchDownRawX);
                int upY = (int) (event.getRawY() - touchDownRawY);
                int endX = startX + upX;
                int endY = startY + upY;
                //修正处理越界情况
                if (getWidth() + endX > getScreenWidth()) {
                    endX = getScreenWidth() - getWidth();
                }
                if (getHeight() + endY > getScreenHeight()) {
                    endY = getScreenHeight() - getHeight();
                }

                //判断点击还是移动
                double dst = Math.sqrt(upX * upX + upY * upY);

                // A tap means moving less than 50 px in under 200 ms. A move of (30, 40) is
                // exactly 50 and counts as a drag. A tap saves the position, fires the click and
                // still snaps to an edge.
                if (dst < 50 && System.currentTimeMillis() - touchDownTime < 200) {
                    savePosition();
                    clickListener.onClick(this);
                    controller.getKeyHandler().notifyListeners("bubble_drag_done");
                    animateTo(endX, endY, true);
                } else {
                    // A drag released over the trigger area asks the controller to hide the bubble
                    // and skips the snap.
                    if (controller.isTouchInTrigger(event.getRawX(), event.getRawY())) {
                        controller.confirmHideBubble();
                        controller.getKeyHandler().notifyListeners("bubble_drag_trigger");
                    } else {
                        controller.getKeyHandler().notifyListeners("bubble_drag_done");
                        animateTo(endX, endY, true);
                    }
                }
                return true;
        }
        // Every other action is consumed as well, so the view keeps receiving the gesture.
        return true;
    }

    public boolean isAtTopEdge() {
        return getCurrentY() == 0;
    }

    public boolean isAtBottomEdge() {
        return getCurrentY() + getMeasuredHeight() == getScreenHeight();
    }

    protected void restorePosition2() {
        // Reads the first two entries of the controller's array as x and y.
        int[] position = controller.getPosition();
        setPosition(position[0], position[1]);
    }

    public void moveToStart() {
        // Returns the bubble to where it was at the last touch down.
        moveToClamped(startX, startY);
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        clickListener = onClickListener;
    }

    protected void clearMargins() {
        setFloatMargins(0, 0, 0, 0);
    }

    public void updateGiftReminder() {
        if (!getVisible()) return;
        // INVISIBLE keeps the reminder's layout space, so the icon does not shift when it toggles.
        giftReminder.setVisibility(TagManager.getInstance().hasUnread() ? View.VISIBLE : View.INVISIBLE);
    }

    protected void showMessages() {
        // A non-null edge means a message is already out, so a repeat call does nothing. The
        // opposite group is hidden first so only one patch is ever visible.
        if (!controller.canShowMessage()) return;
        if (edge != null) return;
        edge = computeEdge();
        MessageGroup show;
        MessageGroup hide;
        if (edge == MessageEdge.LEFT) {
            show = leftGroup;
            hide = rightGroup;
        } else {
            show = rightGroup;
            hide = leftGroup;
        }
        hide.hide();
        show.show();
    }

    protected void detachMessages() {
        // With no message out there is nothing to hide. Otherwise the active group is hidden, any
        // pending timeout is cleared if the message was not handled, and edge is reset.
        if (edge == null) return;
        getShowMsgGroup().hide();
        controller.clearTimeoutIfNotHandled();
        edge = null;
    }

    public void hideMessageGroup() {
        // The message is marked handled even when none is shown. collapse ends in release, which
        // clears edge through detachMessages.
        controller.markHandled();
        if (edge == null) return;
        MessageGroup showMsgGroup = getShowMsgGroup();
        if (showMsgGroup != null) {
            showMsgGroup.collapse();
        }
    }
}
