package im.yixin.gamesdk.floater.widget;

import android.app.Activity;

import im.yixin.gamesdk.floater.FloaterDataManager;
import im.yixin.gamesdk.floater.FloaterManager;
import im.yixin.gamesdk.floater.widget.listener.ListenerRegistry;

/**
 * 不自动附着的浮窗部件: views are attached only when the widget asks for its activity (menu,
 * popup), and the activity lifecycle reaches it as onResume/onPause.
 */
public abstract class BaseFloaterWidget extends BaseActivityFloater {

    public BaseFloaterWidget(FloaterManager floaterManager) {
        super(floaterManager);
    }

    protected abstract BaseFloatView[] createViews(Activity activity);

    @Override
    protected BaseFloatView[] createFloatViews(Activity activity) {
        return createViews(activity);
    }

    @Override
    protected boolean canAutoAttach() {
        return false;
    }

    @Override
    public void autoAttach(Activity activity) {
        onResume(activity);
    }

    @Override
    public void onActivityDetached(Activity activity) {
        onPause(activity);
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    /**
     * True drops the views on detach, so the next attach builds new ones.
     */
    protected boolean isDismissable() {
        return false;
    }

    @Override
    protected boolean isPersistent() {
        return isDismissable();
    }

    /**
     * The back key while this widget holds the window callback.
     */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean isSelected() {
        return onBackPressed();
    }

    @Override
    public void onEvent(String message) {
        onMessage(message);
    }

    public void onMessage(String message) {
    }

    protected Activity getActivity() {
        return getActiveActivity();
    }

    protected Activity getCurrentActivity() {
        return getActiveActivity();
    }

    protected Activity getMenuView() {
        return detachAndGetActivity();
    }

    protected Activity getWidgetActivity() {
        return detachAndGetActivity();
    }

    /**
     * The widget takes the activity's input while shown (modal).
     */
    protected void showWidget(Activity activity) {
        attachWindowCallback(activity);
    }

    protected void dismissWidget(Activity activity) {
        restoreWindowCallback(activity);
    }

    public BaseFloatView getFloatView() {
        return getTopFloatView();
    }

    public ListenerRegistry getStatsReporter() {
        return getKeyHandler();
    }

    public ListenerRegistry getTracker() {
        return getKeyHandler();
    }

    public boolean isShowing() {
        return isAttached();
    }

    protected void refreshWidget() {
        clearFloatViews();
    }

    public FloaterDataManager getDataManager() {
        return getFloaterContainer();
    }
}
