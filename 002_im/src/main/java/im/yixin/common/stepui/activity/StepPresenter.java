/*
 * Base for one step of a multi-step screen. It holds the host activity, the StepController that
 * moves between steps, the step's inflated view and an optional Bundle. Subclasses supply the
 * layout, title and step name, and may override the empty lifecycle hooks and the back handling.
 */
package im.yixin.common.stepui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.yixin.common.util.ViewUtil;
import im.yixin.gamesdk.plugin.PluginHost;

public abstract class StepPresenter {

    private Activity activity;

    private StepController controller;

    private Bundle bundle;

    private View view;

    public StepPresenter(Activity activity, StepController controller, ViewGroup container) {
        this.activity = activity;
        this.controller = controller;
        // Inflated with the plugin context rather than the activity and not attached to container,
        // so whoever shows the step must add the view. getLayoutId is called from this
        // constructor, before any subclass field initializers have run.
        view = LayoutInflater.from(PluginHost.getPluginContext()).inflate(getLayoutId(), container, false);

        // Runs before onInit, the last step of construction, so onInit can rely on the inflated
        // view.
        ViewUtil.inject(this, view);

        // init
        onInit();
    }

    protected abstract int getLayoutId();

    protected void onInit() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public abstract String getTitle();

    public abstract String getStep();

    public Activity getActivity() {
        return activity;
    }

    public View getView() {
        return view;
    }

    public StepController getController() {
        return controller;
    }

    /**
     * Null until setBundle is called.
     */
    public Bundle getBundle() {
        return bundle;
    }

    public void onShow() {
    }

    public void onStepForward() {
    }

    public void onStepBackward() {
    }

    public void onDestroy() {
    }

    public boolean isBackHandled() {
        return false;
    }
}
