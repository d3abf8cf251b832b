/*
 * Keeps a floating menu panel in step with the bubble and the host activity. A "click_bubble"
 * event marks the menu visible and resumes the panel. hidePanel clears that flag, pauses the panel
 * and reports "close_float_window". createViews builds the FloatPanel whose view is this widget's
 * single float view. Activity resume and pause reach the panel only while the menu is visible and
 * its view is attached to that same activity.
 */
package im.yixin.gamesdk.floater.widget.panel;

import android.app.Activity;
import android.text.TextUtils;

import im.yixin.gamesdk.floater.FloaterManager;
import im.yixin.gamesdk.floater.widget.BaseFloatView;
import im.yixin.gamesdk.floater.widget.BaseFloaterWidget;
import im.yixin.gamesdk.meta.GameAccount;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 浮窗菜单控制器
 */
public class FloatPanelController extends BaseFloaterWidget {
    /**
     * Assigned only in createViews; showPanel, hidePanel and onBackPressed use it directly, so
     * they expect createViews to have run first.
     */
    private FloatPanel panel;
    /**
     * 菜单的显隐
     */
    private AtomicBoolean visible = new AtomicBoolean(false);

    public FloatPanelController(FloaterManager pluginManager) {
        super(pluginManager);
    }

    /**
     * 显示浮窗
     */
    private void showPanel() {
        if (getActivity() == null) {
            return;
        }
        visible.set(true);

        this.panel.onResume();
    }

    @Override
    public void onEvent(String event) {
        if (TextUtils.equals("click_bubble", event)) {
            showPanel();
        }
    }

    @Override
    public boolean onBackPressed() {
        return panel.onBackPressed();
    }

    @Override
    protected BaseFloatView[] createViews(Activity activity) {
        panel = new FloatPanel(this);
        return new BaseFloatView[]{(BaseFloatView) panel.getView()};
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        // A hidden menu stays paused even when its activity resumes.
        if (!isVisible()) {
            return;
        }

        BaseFloatView frame = getFloatView();
        if (frame == null) {
            return;
        }

        // Only the activity that holds the frame drives the panel, so lifecycle calls from other
        // activities are ignored.
        if (frame.isAddedTo(activity)) {
            panel.onResume();
        }
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        if (!isVisible()) {
            return;
        }

        BaseFloatView frame = getFloatView();
        if (frame == null) {
            return;
        }

        if (frame.isAddedTo(activity)) {
            panel.onPause();
        }
    }

    public boolean isVisible() {
        return visible.get();
    }

    /**
     * 隐藏菜单
     */
    public void hidePanel() {
        if (getMenuView() == null) {
            return;
        }

        visible.set(false);
        this.panel.onPause();
        getStatsReporter().notifyListeners("close_float_window");
    }

    @Override
    public void onGetAccount(GameAccount gameAccount) {
        // A new account closes an open menu, which also sends the close report, before the widget
        // is refreshed.
        if (isShowing()) {
            this.hidePanel();
        }
        refreshWidget();
    }

}
