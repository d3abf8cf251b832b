/*
 * Base activity for SDK screens: it makes the window fullscreen, inflates the subclass's layout,
 * and runs ViewUtil.injectViews after every form of setContentView, so injection sees the views
 * just set. Subclasses may choose to hide the content while paused and show it again on resume.
 * getIntent is adjusted so extras unparcel with this activity's class loader.
 */
package im.yixin.gamesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import im.yixin.common.util.ViewUtil;

public abstract class BaseActivity extends Activity {

    protected abstract int layout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A layout() of 0 means the subclass sets its own content, so nothing is inflated here.
        if (layout() != 0) {
            setContentView(layout());
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ViewUtil.injectViews(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        ViewUtil.injectViews(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        ViewUtil.injectViews(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.hideContentViewOnPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.showContentViewOnResume();
    }

    private void hideContentViewOnPause() {
        if(!shouldHideContentViewOnPause()) {
            return;
        }
        updateContentView(false);
    }

    private void showContentViewOnResume() {
        if(!shouldHideContentViewOnPause()) {
            return;
        }
        updateContentView(true);
    }

    /**
     * Defaults to false, so pause and resume leave the content visible unless a subclass overrides
     * this to return true.
     */
    protected boolean shouldHideContentViewOnPause() {
        return false;
    }

    /**
     * Acts on the window's android.R.id.content container; false sets INVISIBLE rather than GONE,
     * so the layout keeps its space while hidden.
     */
    public void updateContentView(boolean visible) {
        View view = findViewById(android.R.id.content);
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public boolean showBubble() {
        return false;
    }

    @Override
    public Intent getIntent() {
        Intent intent = super.getIntent();
        // Setting the extras class loader lets Parcelable extras whose classes come from this
        // activity's loader be read back.
        intent.setExtrasClassLoader(getClassLoader());
        return intent;
    }
}
