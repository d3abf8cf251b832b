/*
 * Manages a lazily created array of FloatViews for the host FloatManager's current Activity. It
 * attaches them to that Activity's window and detaches them, keeping the outcome in the attached
 * flag. It also implements Window.Callback so that hookActivity can install it as the activity
 * window's callback. In that role its only active method is dispatchKeyEvent, which consumes
 * back-key releases when interceptBack is true, and key-intercepting FloatViews forward their keys
 * to it through onKey. At construction it registers with the host's widget state and builds a
 * main-looper Handler from createHandlerCallback; subclasses supply createFloaters and
 * isAutoAttachEnabled.
 */
package im.yixin.gamesdk.floater.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import im.yixin.common.listener.KeyEventListener;
import im.yixin.common.log.Logger;
import im.yixin.gamesdk.authorization.LoginManager;
import im.yixin.gamesdk.authorization.OnAccountListener;
import im.yixin.gamesdk.floater.FloatDataManager;
import im.yixin.gamesdk.floater.FloatManager;
import im.yixin.gamesdk.floater.widget.events.EventDispatcher;

import java.util.List;

/**
 * 浮标的附着器，负责把浮标附着到当前的Activity上
 * 本类实现了Window的回调，可以通过window.setCallback替换Activity窗口的回调，
 * 如果要处理物理按键，一般使用dispatchKeyEvent即可
 */
public abstract class FloaterAttacher implements View.OnKeyListener, Window.Callback, KeyEventListener, OnAccountListener, EventDispatcher.EventListener {
    /**
     * Bound to the main looper. With the default null callback, messages go to
     * Handler.handleMessage, which does nothing unless overridden.
     */
    private Handler handler;
    private FloatManager host;

    /**
     * Created on the first successful attach and reused across activities until clearFloaters
     * drops it. The last element counts as the top floater.
     */
    private FloatView[] floaters;

    /**
     * Holds the result of the last attach attempt, and is cleared when floaters are actually
     * detached.
     */
    private boolean attached;

    public FloaterAttacher(FloatManager host) {
        this.host = host;
        this.host.getWidgetState().addListener(this);
        // createHandlerCallback runs inside this constructor, before the field initializers and
        // constructor of any subclass, so an override must not depend on subclass state.
        Handler.Callback callback = createHandlerCallback();
        this.handler = new Handler(Looper.getMainLooper(), callback);
    }

    /**
     * 附着浮标到某个Activity
     *
     * @param act 当前活动的Activity
     * @return 附着后是否显示的flag
     */
    private boolean attachFloaters(Activity act) {
        // An excluded activity returns false without creating floaters. If createFloaters yields
        // null or an empty array, the result is also false.
        if (isExcluded(act)) {
            Logger.debug(FloaterAttacher.class, "exclude activity:" + act.getClass().getName());
            return false;
        }

        if (floaters == null) {
            floaters = createFloaters(act);
            if (floaters == null || floaters.length == 0) {
                return false;
            }
        }
        View view = act.getWindow().getDecorView();
        for (FloatView floater : floaters) {
            // The key listener is installed before attachTo, so key events can be forwarded as
            // soon as the window is added. Each floater then gets onResume.
            if (floater.isKeyInterceptable()) {
                floater.setFloatKeyListener(this);
            }
            floater.attachTo(act, view);
            floater.onResume();

            Logger.debug(FloaterAttacher.class, "onCreate floater " + floater + " to " + act.getClass().getSimpleName() + " ? " + (floater.getParent() != null));
        }

        return true;
    }

    /**
     * 从Activity中分离浮标
     *
     * @param act 当前活动的Activity
     * @return 是否进行了分离
     */
    private boolean detachFloaters(Activity act) {
        // Does nothing and returns false unless the attached flag is set, so calling it twice is
        // harmless.
        if (floaters == null || floaters.length == 0 || !isAttached()) {
            return false;
        }

        for (FloatView floater : floaters) {
            if (floater.isKeyInterceptable()) {
                // Clearing the listener stops a detached view from forwarding keys to this
                // attacher.
                floater.setFloatKeyListener(null);
            }
            floater.detach();
            Logger.debug(FloaterAttacher.class, "detach floater " + floater + " from " + act.getClass().getSimpleName() + " ? " + (floater.getParent() != null));
        }

        // When isRetainFloaters returns true, the array is dropped and the next attach calls
        // createFloaters again. With the default false, the same views are reused.
        if (isRetainFloaters()) {
            clearFloaters();
        }

        return true;
    }

    protected void setWindowCallback(Activity act, Window.Callback callback) {
        act.getWindow().setCallback(callback);
    }

    /**
     * 浮标是否拦截返回键
     */
    @Override
    public boolean interceptBack() {
        return false;
    }

    /**
     * 子类必须实现创建浮标
     *
     * @param act 附加的Activity
     * @return 子类的浮标
     */
    protected abstract FloatView[] createFloaters(Activity act);

    /**
     * 自动附着浮标
     *
     * @param act 附加的Activity
     */
    public void autoAttach(Activity act) {
        Logger.debug(FloaterAttacher.class, "canAutoAttach:" + isAutoAttachEnabled());

        // When auto attach is disabled, the attached flag is left unchanged.
        if (isAutoAttachEnabled()) {
            attached = attachFloaters(act);
        }
    }

    /**
     * 是否拦截事件，子类可以覆盖，默认不拦截
     */
    @Override
    public boolean isInterceptEnabled() {
        return false;
    }

    /**
     * 分离浮标
     *
     * @param act 附加的Activity
     */
    public void detach(Activity act) {
        // The flag is cleared only if detachFloaters actually ran.
        if (detachFloaters(act)) {
            attached = false;
        }
    }

    /**
     * 子类可以控制是否自动附着浮标
     *
     * @return true为自动，false需手动附着
     */
    protected abstract boolean isAutoAttachEnabled();

    public FloatManager getHost() {
        return this.host;
    }

    /**
     * 哪些activity需要过滤，都不创建
     */
    protected boolean isExcluded(Activity activity) {
        return false;
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_UP of BACK is consumed, and only when interceptBack returns true. The
        // matching ACTION_DOWN and every other key return false.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK && interceptBack()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return false;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return false;
    }

    public FloatDataManager getFloaterManager() {
        return this.host.getDataManager();
    }

    protected void hookActivity(Activity activity) {
        // Installs this attacher as the activity window's callback; a null activity is ignored.
        if (activity != null) {
            setWindowCallback(activity, this);
        }
    }

    protected void unhookActivity(Activity activity) {
        if (activity != null) {
            // Puts the Activity itself back as its window's callback, since Activity implements
            // Window.Callback.
            setWindowCallback(activity, activity);
        }
    }

    public EventDispatcher getFloatDispatcher() {
        return getHost().getWidgetState();
    }

    public Handler getHandler() {
        return this.handler;
    }

    protected Handler.Callback createHandlerCallback() {
        return null;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // FloatView.dispatchKeyEvent calls this for key-intercepting floaters, so their key events
        // follow the same back-key rule as window callbacks.
        return dispatchKeyEvent(event);
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {

    }

    @Override
    public void onActionModeStarted(ActionMode mode) {

    }

    @Override
    public void onAttachedToWindow() {

    }

    @Override
    public void onContentChanged() {

    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return false;
    }

    @Override
    @Nullable
    public View onCreatePanelView(int featureId) {
        return null;
    }

    @Override
    public void onDetachedFromWindow() {

    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return false;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return false;
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return false;
    }

    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, @Nullable Menu menu, int deviceId) {

    }

    @Override
    public boolean onSearchRequested() {
        return false;
    }

    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
        return false;
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    @Nullable
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return null;
    }

    @Override
    @Nullable
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        return null;
    }

    /**
     * 从当前Activity分离浮标并返回该Activity
     *
     * @return 分离的Activity，未分离时为null
     */
    protected Activity detachAndGetActivity() {
        boolean detached = false;
        // Returns the activity only when detachFloaters really detached; otherwise it returns null
        // and the flag is unchanged.
        Activity activity = getHost().getCurrentActivity();

        if (activity != null) {
            detached = detachFloaters(activity);
            if (detached) {
                attached = false;
            }
        }

        return detached ? activity : null;
    }

    /**
     * 把浮标附着到当前Activity并返回该Activity
     *
     * @return 附着的Activity，未附着时为null
     */
    protected Activity getAttachedActivity() {

        // Despite its name, this method attaches. With no current activity, the flag is left as it
        // is and null is returned.
        Activity activity = getHost().getCurrentActivity();

        if (activity != null) {
            attached = attachFloaters(activity);
        }

        return attached ? activity : null;
    }

    public boolean isAttached() {
        return attached;
    }

    /**
     * 分离后是否需要重置浮标
     */
    protected boolean isRetainFloaters() {
        return false;
    }

    protected void clearFloaters() {
        this.floaters = null;
    }

    /**
     * 获取当前Hook的Callback是否为本类
     *
     * @return 是否为本类的hook
     */
    protected boolean isHookedToCallback() {
        Activity activity = getHost().getCurrentActivity();

        // A reference comparison, true only when this exact attacher is the current activity
        // window's callback.
        return activity != null && activity.getWindow().getCallback() == this;
    }

    /**
     * 刷新浮标
     */
    protected void refreshFloaters() {
        // Calls onResume on each floater, which does nothing in FloatView unless a subclass
        // overrides it.
        if (isAttached() && floaters != null) {
            for (FloatView floater : floaters) {
                floater.onResume();
            }
        }
    }

    public FloatView[] getFloaters() {
        return floaters;
    }

    public FloatView getTopFloater() {
        // Returns null for a null or empty array.
        return (floaters == null || floaters.length == 0) ? null : floaters[floaters.length - 1];
    }

    public boolean isNotAuthorized() {
        // The cast selects the getAccount overload that takes an OnAccountListener. A null result
        // is read as no logged-in account.
        return LoginManager.getInstance().getAccount((OnAccountListener) null) == null;
    }
}
