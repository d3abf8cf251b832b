/*
 * Keeps a set of floating views on whichever activity is current. A subclass builds the views in
 * createFloatViews, which runs on the first attach; the array is then reused for later activities,
 * unless isPersistent returns true, in which case each detach drops it and the next attach builds
 * a new set. autoAttach, getActiveActivity and detachAndGetActivity drive attachFloaters and
 * detachFloaters and keep the attached flag in step with them. The object can also be installed as
 * the activity window's callback and as the key listener of focusable float views, and both paths
 * end in dispatchKeyEvent. A main-looper Handler is built from an overridable callback.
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

import im.yixin.common.log.Logger;
import im.yixin.common.state.Selectable;
import im.yixin.gamesdk.authorization.AccountCallback;
import im.yixin.gamesdk.authorization.AuthManager;
import im.yixin.gamesdk.floater.FloaterDataManager;
import im.yixin.gamesdk.floater.FloaterManager;
import im.yixin.gamesdk.floater.widget.listener.ListenerRegistry;

import java.util.List;

public abstract class BaseActivityFloater implements View.OnKeyListener, Window.Callback, Selectable, AccountCallback, ListenerRegistry.MessageListener {
    /**
     * Called only while floatViews is null. A null result is tried again on the next attach, but
     * an empty array is stored, so later attaches skip creation, loop over nothing and report
     * success.
     */
    protected abstract BaseFloatView[] createFloatViews(Activity activity);

    /**
     * Checked only by autoAttach; getActiveActivity attaches regardless of this answer.
     */
    protected abstract boolean canAutoAttach();
    /**
     * True only after an attachFloaters call succeeded; detachFloaters does nothing while it is
     * false.
     */
    private boolean attached;
    /**
     * Order matters: getTopFloatView treats the last element as the top view.
     */
    private BaseFloatView[] floatViews;
    private FloaterManager floaterManager;
    private Handler handler;

    /**
     * The menu widget is the same registry getKeyHandler returns. createHandlerCallback is an
     * overridable call made during construction, so a subclass override runs before the subclass's
     * own field initializers. Binding to the main looper puts handled messages on the UI thread
     * whatever thread builds this object.
     */
    public BaseActivityFloater(FloaterManager floaterManager) {
        this.floaterManager = floaterManager;
        floaterManager.getMenuWidget().addListener(this);
        Handler.Callback callback = createHandlerCallback();
        handler = new Handler(Looper.getMainLooper(), callback);
    }

    public void autoAttach(Activity activity) {
        boolean canAutoAttach;
        canAutoAttach = canAutoAttach();
        Logger.debug(BaseActivityFloater.class, "canAutoAttach:" + canAutoAttach);
        if (!canAutoAttach()) {
            return;
        }
        // Overwrites attached with the attach result, so an excluded activity or a null view set
        // resets it to false.
        attached = attachFloaters(activity);
    }

    protected boolean isExcludedActivity(Activity activity) {
        return false;
    }

    /**
     * Each view is removed from any earlier window, added to this activity's window and given
     * onShown. Only views that allow focus get this object as key listener, because the others are
     * added as not focusable and never see key events.
     */
    private boolean attachFloaters(Activity activity) {
        if (isExcludedActivity(activity)) {
            String name = activity.getClass().getName();
            Logger.debug(BaseActivityFloater.class, "exclude activity:" + name);
            return false;
        }
        if (floatViews == null) {
            floatViews = createFloatViews(activity);
            if (floatViews == null || floatViews.length == 0) {
                return false;
            }
        }
        // The decor view becomes each float view's content view, whose measured height then serves
        // as the screen height for clamping.
        final View decorView = activity.getWindow().getDecorView();
        for (BaseFloatView floatView : floatViews) {
            if (floatView.allowsFocus()) {
                floatView.setFloatKeyListener(this);
            }
            floatView.attachToActivity(activity, decorView);
            floatView.onShown();
            Logger.debug(BaseActivityFloater.class, "onCreate floater " + floatView + " to " + activity.getClass().getSimpleName() + " ? " + (floatView.getParent() != null));
        }
        return true;
    }

    public void onActivityDetached(Activity activity) {
        detachFloaters(activity);
        // Cleared even when detachFloaters returned false.
        attached = false;
    }

    /**
     * Returns false without touching any view when nothing is attached. The key listeners are
     * cleared to mirror attachFloaters.
     */
    private boolean detachFloaters(final Activity activity) {
        if (floatViews == null || floatViews.length == 0 || !isAttached()) {
            return false;
        }
        for (BaseFloatView floatView : floatViews) {
            if (floatView.allowsFocus()) {
                floatView.setFloatKeyListener(null);
            }
            floatView.detachFromActivity();
            Logger.debug(BaseActivityFloater.class, "detach floater " + floatView + " from " + activity.getClass().getSimpleName() + " ? " + (floatView.getParent() != null));
        }
        // A persistent subclass loses its views here, so createFloatViews runs again on the next
        // attach.
        if (isPersistent()) {
            clearFloatViews();
        }
        return true;
    }

    /**
     * Replaces the window's callback outright; while this object is installed, window events reach
     * only its methods, so each call needs a matching restoreWindowCallback.
     */
    protected void setWindowCallback(Activity activity, Window.Callback callback) {
        Window window = activity.getWindow();
        window.setCallback(callback);
    }

    protected void attachWindowCallback(Activity activity) {
        if (activity == null) return;
        setWindowCallback(activity, this);
    }

    protected void restoreWindowCallback(Activity activity) {
        if (activity == null) return;
        // An Activity implements Window.Callback, so handing the activity back restores its own
        // event handling.
        setWindowCallback(activity, activity);
    }

    public FloaterDataManager getFloaterContainer() {
        return floaterManager.getDataManager();
    }

    public ListenerRegistry getKeyHandler() {
        return getFloaterManager().getMenuWidget();
    }

    @Override
    public boolean isSelected() {
        // With this default, dispatchKeyEvent never returns true; a subclass enables back-key
        // handling by overriding it.
        return false;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * A null callback leaves the Handler to its own handleMessage.
     */
    protected Handler.Callback createHandlerCallback() {
        return null;
    }

    public BaseFloatView getTopFloatView() {
        if (floatViews == null || floatViews.length == 0) {
            return null;
        }
        return floatViews[floatViews.length - 1];
    }

    /**
     * Returns the internal array itself, so callers share the same instances.
     */
    public BaseFloatView[] getFloatViews() {
        return floatViews;
    }

    protected void clearFloatViews() {
        floatViews = null;
    }

    protected boolean isPersistent() {
        return false;
    }

    /**
     * Runs attachFloaters on every call, which removes and re-adds views already in a window. A
     * non-null result means the attach in this very call succeeded; with no current activity, the
     * result is null and attached keeps its old value.
     */
    protected Activity getActiveActivity() {
        Activity activity = getFloaterManager().getCurrentActivity();
        if (activity != null) {
            attached = attachFloaters(activity);
        }
        if (attached) {
            return activity;
        } else {
            return null;
        }
    }

    protected Activity detachAndGetActivity() {
        Activity activity = getFloaterManager().getCurrentActivity();
        // The activity is returned only when views were actually detached.
        if (activity != null && detachFloaters(activity)) {
            attached = false;
            return activity;
        } else {
            return null;
        }
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    public boolean isAuthorizationMissing() {
        // Queries with a null callback and treats a null account as missing.
        return AuthManager.getInstance().getAccount((AccountCallback) null) == null;
    }

    public FloaterManager getFloaterManager() {
        return floaterManager;
    }

    public boolean isAttached() {
        return attached;
    }

    /**
     * Calls onShown again on each view without re-adding it to a window.
     */
    protected void refreshFloaters() {
        if (!isAttached()) return;
        if (floatViews == null) return;
        for (BaseFloatView floatView : floatViews) {
            floatView.onShown();
        }
    }

    protected boolean isCallbackBound() {
        Activity activity = getFloaterManager().getCurrentActivity();
        if (activity == null) {
            return false;
        } else {
            // Identity comparison: true only when this object is the current activity window's
            // callback.
            return activity.getWindow().getCallback() == this;
        }
    }

    @Override
    public void onContentChanged() {

    }

    @Nullable
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int mode) {
        return null;
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {

    }

    @Override
    public void onAttachedToWindow() {

    }

    @Override
    public void onActionModeFinished(android.view.ActionMode mode) {

    }

    @Override
    public void onActionModeStarted(android.view.ActionMode mode) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, @android.support.annotation.Nullable Menu menu, int deviceId) {

    }

    @Nullable
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return null;
    }

    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
        return false;
    }

    @Override
    public void onDetachedFromWindow() {

    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return false;
    }

    @Nullable
    @Override
    public View onCreatePanelView(int featureId) {
        return null;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Key events from focusable float views go through the same back-key check as window
        // dispatch.
        return dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the release of the back key counts, so the matching press is never reported as
        // handled.
        return event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK && isSelected();
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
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

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return false;
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return false;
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
    public boolean onSearchRequested() {
        return false;
    }

}
