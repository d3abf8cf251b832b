/*
 * A RelativeLayout built on the plugin context that is added directly to an activity's
 * WindowManager as a separate window. Its position and size live in the LayoutParams passed in at
 * construction, with x and y as the current position. attachToActivity records the activity,
 * removes the view from any earlier window, takes the content view's measured height as the screen
 * height and adds the view; detachFromActivity reverses this. Screen size comes from the default
 * display and is read again in restorePosition, which can rescale the position to the new size.
 * Key events go to an outside listener only when the view allows focus.
 */
package im.yixin.gamesdk.floater.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import im.yixin.common.log.Logger;
import im.yixin.gamesdk.plugin.PluginHost;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseFloatView extends RelativeLayout {
    /**
     * Set on attach and not reset on detach, so isAddedTo still matches the last activity after
     * detachFromActivity.
     */
    protected int activityHash;
    /**
     * Setters write into this object, but the window sees the change only after updateLayout.
     */
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    protected AtomicBoolean isShowing = new AtomicBoolean(false);
    protected View contentView;
    private View.OnKeyListener keyListener;
    private int screenWidth;
    /**
     * Can be replaced by the content view's measured height, so it is not always the display
     * height.
     */
    private int screenHeight;

    public BaseFloatView(WindowManager.LayoutParams layoutParams) {
        super(PluginHost.getPluginContext());
        this.layoutParams = layoutParams;
        initScreenSize();
    }

    /**
     * Keeps the whole view on screen: with screenWidth 1080 and width 200, x 1000 becomes 880 and
     * x -5 becomes 0; y is handled the same way against screenHeight.
     */
    private int[] clampPosition(int x, int y) {
        if (x <= 0) {
            x = 0;
        } else if (x >= screenWidth - getWidth()) {
            x = screenWidth - getWidth();
        }
        if (y <= 0) {
            y = 0;
        } else if (y >= screenHeight - getHeight()) {
            y = screenHeight - getHeight();
        }
        return new int[]{x, y};
    }

    private boolean isScreenSizeChanged() {
        WindowManager windowManager = (WindowManager) getContext()
                .getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Only the width is compared, so a change in height alone counts as unchanged.
        return screenWidth != display.getWidth();
    }

    /**
     * Replaces screenHeight with the content view's measured height, which clampPosition and
     * restorePosition then work against.
     */
    private void updateContentHeight() {
        if (contentView == null) {
            return;
        }
        int height = contentView.getMeasuredHeight();
        if (height == 0) {
            // 尚未测量
            return;
        }
        if (height == screenHeight) {
            // 高度未变化，不再计算
            return;
        }
        screenHeight = height;
    }

    protected float adjustX(float x) {
        // Shifts by half the view's width: x 100 with width 60 gives 130.
        float newX = x + getHalfWidth();
        Logger.debug(getClass(), "x : " + x + ", fix x:" + newX);
        return newX;
    }

    /**
     * Each call rereads the display and overwrites any height taken from the content view.
     */
    protected void initScreenSize() {
        WindowManager windowManager = (WindowManager) getContext()
                .getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        this.screenWidth = display.getWidth();
        this.screenHeight = display.getHeight();
        if (Build.BOARD.contains("meizu_mx3")) {
            // 该机型修正屏幕高度
            screenHeight -= 180;
        }

        Logger.debug(getClass(), "mScreenWidth : " + screenWidth + ", mScreenHeight:" + screenHeight);
    }

    /**
     * Writes only into the layout params; moveTo adds the window update.
     */
    protected void setPosition(int x, int y) {
        setCurrentX(x);
        setCurrentY(y);
    }

    protected void moveTo(int x, int y, boolean clamp) {
        if (clamp) {
            int[] ints = clampPosition(x, y);
            x = ints[0];
            y = ints[1];
        }
        setPosition(x, y);
        updateLayout();
    }

    protected void addToWindow(Activity activity) {
        Logger.debug(getClass(), "add " + getClass());
        // Replaces the flags instead of merging them, so any flags set by FloatLayoutParamsFactory
        // are dropped in favor of the activity window's.
        layoutParams.flags = activity.getWindow().getAttributes().flags;
        if (!allowsFocus()) {
            // Without focus the window cannot take key input, so key events stay with the
            // activity.
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        layoutParams.token = null;
        layoutParams.dimAmount = 0.0f;
        // Kept for later update and remove calls, which must go through this same WindowManager.
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(this, layoutParams);
    }

    public void attachToActivity(Activity activity, View contentView) {
        this.activityHash = activity.hashCode();
        Logger.info(getClass(), "is added to " + activity.getLocalClassName());
        // Must run before the WindowManager is replaced, since removeFromWindow goes through the
        // one from the earlier activity.
        if (getParent() != null) {
            // 尚未 detach
            removeFromWindow();
        }
        this.contentView = contentView;
        updateContentHeight();
        addToWindow(activity);
        // restorePosition rereads the display, so after a width change the content height set just
        // above is replaced.
        if (isScreenSizeChanged()) {
            restorePosition();
        }
    }

    /**
     * Hook run on configuration change before the position is restored.
     */
    protected void onLayoutParamsChanged(WindowManager.LayoutParams attributes) {

    }

    protected float adjustY(float y) {
        float newY = y + getHalfHeight();
        Logger.debug(getClass(), "y : " + y + ", fix y:" + newY);
        return newY;
    }

    protected void moveToClamped(int x, int y) {
        moveTo(x, y, true);
    }

    /**
     * Also decides whether addToWindow sets FLAG_NOT_FOCUSABLE and whether BaseActivityFloater
     * installs a key listener.
     */
    protected boolean allowsFocus() {
        return false;
    }

    public boolean isAddedTo(Activity activity) {
        // A null activity never matches.
        if (activity == null) {
            return false;
        }
        return activityHash == activity.hashCode();
    }

    protected void removeFromWindow() {
        Logger.debug(getClass(), "remove " + getClass());
        // Nothing to remove before the first add or after an earlier removal.
        if (getParent() == null || windowManager == null) return;
        // The removal happens at once, so getParent is null directly after, as the detach log in
        // BaseActivityFloater reads.
        windowManager.removeViewImmediate(this);
    }

    public void detachFromActivity() {
        Logger.info(getClass(), "floatview is removed from " + activityHash);
        // The WindowManager and activityHash are kept; only the content view and the window entry
        // go.
        this.contentView = null;
        removeFromWindow();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (allowsFocus() && keyListener != null) {
            // The listener's result is returned without offering the event to the children.
            return keyListener.onKey(this, event.getKeyCode(), event);
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    public void updateLayout() {
        try {
            // Besides a view not in a window, the catch also covers windowManager still being null
            // before the first addToWindow.
            windowManager.updateViewLayout(this, this.layoutParams);
        } catch (Exception ignored) {
            // 未添加到窗口时忽略
        }
    }

    public void onShown() {
    }

    public void onHidden() {
    }

    public WindowManager.LayoutParams getAttributes() {
        return layoutParams;
    }

    public int getCurrentX() {
        return layoutParams.x;
    }

    public int getCurrentY() {
        return layoutParams.y;
    }

    public int getHalfHeight() {
        // Integer division rounds down: a height of 61 gives 30.
        return getHeight() / 2;
    }

    public int getHalfWidth() {
        return getWidth() / 2;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    protected boolean getVisible() {
        return getVisibility() == VISIBLE;
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }

    protected void applyCurrentPosition() {
        moveToClamped(getCurrentX(), getCurrentY());
    }

    protected boolean keepsRelativePosition() {
        return false;
    }

    /**
     * Without relative positioning, only the screen size is refreshed and x and y stay as they
     * are.
     */
    protected void restorePosition() {
        if (!keepsRelativePosition()) {
            initScreenSize();
            return;
        }
        // The ratios must be taken before initScreenSize changes the size: x 540 on width 1080 is
        // 0.5, and on a new width of 1920 it becomes 960 before clamping.
        float showWidthRatio = getCurrentX() * 1.0f / getScreenWidth();
        float showHeightRatio = getCurrentY() * 1.0f / getScreenHeight();
        initScreenSize();

        setPosition((int) (getScreenWidth() * showWidthRatio),
                (int) (getScreenHeight() * showHeightRatio));
        applyCurrentPosition();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.debug(getClass(), "onAttachedToWindow");
    }

    /**
     * The hook runs first so a subclass can adjust the params before the position is rescaled and
     * pushed to the window.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        Logger.debug(getClass(), "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        onLayoutParamsChanged(layoutParams);
        restorePosition();
        updateLayout();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.debug(getClass(), "onDetachedFromWindow");
    }

    public void setCurrentX(int paramInt) {
        layoutParams.x = paramInt;
    }

    public void setCurrentY(int paramInt) {
        layoutParams.y = paramInt;
    }

    public void setFloatKeyListener(View.OnKeyListener listener) {
        this.keyListener = listener;
    }

    /**
     * 设置view可见性
     *
     * @param visibility View.VISIBLE、View.INVISIBLE、View.GONE
     */
    public void setFloatViewVisibility(int visibility) {
        Logger.debug(getClass(), "setFloatViewVisibility child:" + getVisible());
        // INVISIBLE is treated like GONE, so the view never keeps its space while hidden.
        if (visibility != View.VISIBLE) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }

        if (getChildCount() == 0) {
            return;
        }
        Logger.debug(getClass(), "setFloatViewVisibility childCount:" + getChildCount());

        // Only direct children change; deeper descendants keep their own visibility.
        for (int i = 0; i < getChildCount(); i++) {
            if (visibility != View.VISIBLE) {
                getChildAt(i).setVisibility(View.GONE);
            } else {
                getChildAt(i).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only the params change; updateLayout is needed for the window to follow.
     */
    public void setHeight(int paramInt) {
        layoutParams.height = paramInt;
    }

    public void setWidth(int paramInt) {
        layoutParams.width = paramInt;
    }
}
