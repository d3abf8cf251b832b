/*
 * Attacher with auto attach disabled and no-op autoAttach and detach(Activity), so floaters move
 * only through the protected paths such as getAttachedActivity and detachAndGetActivity.
 */
package im.yixin.gamesdk.floater.widget;

import android.app.Activity;

import im.yixin.gamesdk.floater.FloatManager;

/**
 * 不自动监听Activity的浮标附着器
 *
 */
public abstract class NoAutoFloaterAttacher extends FloaterAttacher {
    public NoAutoFloaterAttacher(FloatManager host) {
        super(host);
    }

    @Override
    protected boolean isAutoAttachEnabled() {
        return false;
    }

    @Override
    public void autoAttach(Activity act) {
        // do nothing
    }

    @Override
    public void detach(Activity act) {
        // do nothing
    }
}
