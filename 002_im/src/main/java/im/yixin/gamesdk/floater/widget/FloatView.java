/*
 * A RelativeLayout that sits directly in a WindowManager window above an Activity. Its position is
 * held in the x/y of the shared LayoutParams rather than in view layout. attachTo records the
 * activity hash, takes the DecorView height and adds the view through addToWindow; if the display
 * width has changed, it then refreshes the position, and detach removes the view again. Moves go
 * through moveTo, which can clamp the point into the cached screen bounds, writes x/y and pushes
 * the params with updateLayout. On a configuration change, subclasses first adjust the params in
 * onParamsChanged, then refreshPosition re-reads the screen size and, for relative subclasses,
 * rescales the position.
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
import im.yixin.gamesdk.bootstrap.SdkInitializer;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class FloatView extends RelativeLayout {

    /**
     * Hash of the last attached Activity. isAttachedTo compares against it, so identity is checked
     * by hashCode, not by reference.
     */
    protected int activityHash;

    /**
     * Set only in addToWindow. Until the first attach it is null, so updateLayout throws inside
     * its try block and the exception is ignored.
     */
    private WindowManager windowManager;
    // 窗口显示参数
    private WindowManager.LayoutParams layoutParams;

    protected AtomicBoolean busy = new AtomicBoolean(false);

    /**
     * Cached from the default display by initScreenSize. screenHeight may later be replaced by the
     * DecorView's measured height.
     */
    private int screenWidth;// 屏幕宽度
    private int screenHeight;// 屏幕高度

    private View.OnKeyListener keyListener;

    protected View contentView;

    /**
     * The params object is kept as given, and every position and size setter writes into it. The
     * view is built on the plugin context, not the host one.
     */
    public FloatView(WindowManager.LayoutParams params) {
        super(SdkInitializer.getPluginContext());

        layoutParams = params;

        initScreenSize();
    }

    /**
     * 限定不超出屏幕范围
     */
    private int[] clampPosition(int x, int y) {
        // Clamps x into [0, screenWidth - getWidth()] and y the same way. For example, with
        // screenWidth 1080 and width 120, x = 1000 becomes 960. Before layout getWidth() is 0, so
        // the upper bound is the full screen size.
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

    /**
     * Only the width is compared, so a change in height alone is not detected.
     */
    private boolean isScreenSizeChanged() {
        WindowManager wm = (WindowManager) this.getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        Display defDisplay = wm.getDefaultDisplay();

        return screenWidth != defDisplay.getWidth();
    }

    /**
     * A measured height of 0, from a DecorView not yet measured, is ignored, and the display
     * height is kept.
     */
    private void updateHeightFromContent() {
        if (contentView != null) {
            int height = contentView.getMeasuredHeight();

            if (height != 0 && height != screenHeight) {
                screenHeight = height;
            }
        }
    }

    /**
     * Turns a left edge into a center x by adding half the current width; for example, x = 100
     * with width 80 gives 140. The Y variant works the same way with height.
     */
    protected float offsetToCenterX(float x) {
        Logger.debug(this.getClass(), "x : " + x + ", fix x:" + (x + getHalfWidth()));
        return x + getHalfWidth();
    }

    protected float offsetToCenterY(float y) {
        Logger.debug(this.getClass(), "y : " + y + ", fix y:" + (y + getHalfHeight()));
        return y + getHalfHeight();
    }

    protected boolean getVisible() {
        return getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Keys go to the listener only when the subclass opts in and a listener is set. The
        // listener's result is returned and super is not called.
        if (!isKeyInterceptable() || keyListener == null) {
            return super.dispatchKeyEvent(event);
        }

        return keyListener.onKey(this, event.getKeyCode(), event);
    }

    protected void initScreenSize() {
        WindowManager wm = (WindowManager) this.getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        Display defDisplay = wm.getDefaultDisplay();

        screenWidth = defDisplay.getWidth();
        screenHeight = defDisplay.getHeight();
        // On boards whose Build.BOARD matches the checked name, 180 px is taken off the usable
        // height.
        if (Build.BOARD.contains("meizu_mx3")) {
            screenHeight -= 180;
        }
        Logger.debug(this.getClass(), "mScreenWidth : " + screenWidth + ", mScreenHeight:" + screenHeight);
    }

    protected boolean isKeyInterceptable() {
        return false;
    }

    protected boolean isPositionRelative() {
        return false;
    }

    protected void moveToClamped(int x, int y) {
        moveTo(x, y, true);
    }

    /**
     * With clamped false the raw coordinates are written unchanged. In both cases the params are
     * pushed to the window right away.
     */
    protected void moveTo(int x, int y, boolean clamped) {
        if (clamped) {
            int[] clampPos = clampPosition(x, y);
            x = clampPos[0];
            y = clampPos[1];
        }

        setPosition(x, y);

        updateLayout();
    }

    protected void setPosition(int x, int y) {
        setCurrentX(x);
        setCurrentY(y);
    }

    protected void onParamsChanged(WindowManager.LayoutParams params) {
    }

    protected void addToWindow(Activity activity) {
        Logger.debug(this.getClass(), "add " + this.getClass());

        WindowManager.LayoutParams wmParams = layoutParams;

        // Copies the activity window's flags over the params flags, which replaces the flags set
        // in FloatParams.
        wmParams.flags = activity.getWindow().getAttributes().flags;

        // 不拦截按键事件时不获取焦点
        if (!isKeyInterceptable()) {
            // Without FLAG_NOT_FOCUSABLE the floating window would take key focus from the
            // activity, so it is added only for views that don't intercept keys.
            wmParams.flags = wmParams.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }

        wmParams.token = null;

        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

        windowManager.addView(this, wmParams);
    }

    protected void removeFromWindow() {
        Logger.debug(this.getClass(), "remove " + this.getClass());

        // Removes the view only when it has a parent and a window manager has been obtained, so a
        // second call, or a call before any attach, does nothing.
        if (getParent() != null && windowManager != null) {
            windowManager.removeViewImmediate(this);
        }
    }

    public int getCurrentX() {
        return layoutParams.x;
    }

    public void setCurrentX(int x) {
        layoutParams.x = x;
    }

    public int getCurrentY() {
        return layoutParams.y;
    }

    public void setCurrentY(int y) {
        layoutParams.y = y;
    }

    public int getHalfHeight() {
        return getHeight() / 2;
    }

    public int getHalfWidth() {
        return getWidth() / 2;
    }

    public WindowManager.LayoutParams getAttributes() {
        return layoutParams;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    /**
     * 添加到Activity的window上，把windowView显示到Activity上，注意绑定这个对象生命周期
     *
     * @param activity  要附着的Activity，用于取得系统WINDOW_SERVICE
     * @param decorView Activity窗口的DecorView
     */
    public void attachTo(Activity activity, View decorView) {
        activityHash = activity.hashCode();

        Logger.info(this.getClass(), "is added to " + activity.getLocalClassName());

        // The old window is removed first because WindowManager.addView throws when the view is
        // already added. The content height is read before the add, and refreshPosition runs after
        // it so that its updateLayout has a window manager.
        if (getParent() != null) {
            removeFromWindow();
        }
        contentView = decorView;
        updateHeightFromContent();

        addToWindow(activity);
        if (isScreenSizeChanged()) {
            refreshPosition();
        }
    }

    public void detach() {
        Logger.info(this.getClass(), "floatview is removed from " + activityHash);
        contentView = null;
        removeFromWindow();
    }

    public boolean isAttachedTo(Activity activity) {
        // A null activity is never a match.
        return activity != null && activityHash == activity.hashCode();
    }

    public void onPause() {

    }

    public void onResume() {

    }

    public void setFloatKeyListener(View.OnKeyListener l) {
        keyListener = l;
    }

    public void setFloatViewVisibility(int visibility) {
        Logger.debug(this.getClass(), "setFloatViewVisibility child:" + getVisible());
        // Any value other than VISIBLE, INVISIBLE included, becomes GONE for this view and for
        // each direct child.
        if (visibility != View.VISIBLE) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }

        if (getChildCount() != 0) {
            Logger.debug(this.getClass(), "setFloatViewVisibility childCount:" + getChildCount());
            for (int i = 0; i < getChildCount(); i++) {
                if (visibility != View.VISIBLE) {
                    getChildAt(i).setVisibility(View.GONE);

                } else {
                    getChildAt(i).setVisibility(View.VISIBLE);
                }
            }
        }

    }

    public void setHeight(int height) {
        this.layoutParams.height = height;
    }

    public void setWidth(int width) {
        this.layoutParams.width = width;
    }

    public WindowManager getWindowManager() {
        return this.windowManager;
    }

    protected void refreshPosition() {
        // Non-relative views only refresh the cached size and keep their absolute x/y. Relative
        // views keep their fraction: x = 540 on width 1080 is 0.5, which gives 960 on width 1920.
        // The result is then clamped and pushed.
        if (!isPositionRelative()) {
            initScreenSize();
        } else {
            float relativeX = getCurrentX() * 1.0f / getScreenWidth();
            float relativeY = getCurrentY() * 1.0f / getScreenHeight();

            initScreenSize();

            setPosition((int) (relativeX * getScreenWidth()), (int) (relativeY * getScreenHeight()));

            restorePosition();
        }
    }

    protected void restorePosition() {
        moveToClamped(getCurrentX(), getCurrentY());
    }

    public void updateLayout() {
        // Exceptions are swallowed, so calls made while the view is not in a window, or before any
        // attach, do nothing.
        try {
            WindowManager windowManager = getWindowManager();
            windowManager.updateViewLayout(this, layoutParams);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.debug(this.getClass(), "onAttachedToWindow");
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        Logger.debug(this.getClass(), "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);

        // The order matters: the subclass adjusts the params, the position is recomputed against
        // the new screen size, and the result is pushed to the window.
        onParamsChanged(layoutParams);

        refreshPosition();

        updateLayout();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.debug(this.getClass(), "onDetachedFromWindow");
    }
}
