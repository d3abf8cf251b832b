/*
 * Runs the floating menu panel: it builds a single FloatMenuPage and uses that page's view as its
 * only floater. It opens the page when it gets a "click_bubble" event and records that in a
 * showing flag. When the floater is re-attached to or detached from an activity, the page is shown
 * or hidden again only if the flag is set and the top floater belongs to that activity. page is
 * assigned in createFloaters, so the event and back handlers expect that call to have happened
 * first.
 */
package im.yixin.gamesdk.floater.widget.panel;

import android.app.Activity;
import android.text.TextUtils;

import im.yixin.gamesdk.floater.FloatManager;
import im.yixin.gamesdk.floater.widget.FloatView;
import im.yixin.gamesdk.floater.widget.NoAutoFloaterAttacher;
import im.yixin.gamesdk.meta.InnerGameAccount;

import java.util.concurrent.atomic.AtomicBoolean;

public class FloatController extends NoAutoFloaterAttacher {
    private FloatMenuPage page;
    /**
     * Set on bubble click and cleared only in hideFloat; detach leaves it set, so autoAttach can
     * show the page again in the next activity.
     */
    private AtomicBoolean showing = new AtomicBoolean(false);

    public FloatController(FloatManager host) {
        super(host);
    }

    private void handleBubbleClick() {
        // Without an attached activity there is no panel on screen, so the click is ignored and
        // the flag stays false.
        if (this.getAttachedActivity() == null) { return; }
        showing.set(true);
        page.onShow();
    }

    @Override
    public void onEvent(String event) {
        if (TextUtils.equals("click_bubble", event)) {
            this.handleBubbleClick();
        }
    }

    @Override
    public boolean interceptBack() {
        // FloatMenuPage.onBackPressed always returns true, so back presses are always consumed
        // here.
        return page.onBackPressed();
    }

    @Override
    protected FloatView[] createFloaters(Activity activity) {
        // Each call replaces the page, so state kept in the previous page is lost.
        page = new FloatMenuPage(this);
        return new FloatView[] {(FloatView) page.getView()};
    }

    @Override
    public void autoAttach(Activity activity) {
        super.autoAttach(activity);
        if (isShowing()) {
            FloatView top = getTopFloater();
            if (top != null && top.isAttachedTo(activity)) {
                page.onShow();
            }
        }
    }

    @Override
    public void detach(Activity activity) {
        super.detach(activity);
        if (isShowing()) {
            FloatView top = getTopFloater();
            if (top != null && top.isAttachedTo(activity)) {
                page.onHide();
            }
        }
    }

    public boolean isShowing() {
        return showing.get();
    }

    public void hideFloat() {
        // The flag, the page hide and the close event happen only when detachAndGetActivity yields
        // an activity.
        if (detachAndGetActivity() != null) {
            showing.set(false);
            page.onHide();
            this.getFloatDispatcher().dispatchEvent("close_float_window");
        }
    }

    @Override
    public void onGetAccount(InnerGameAccount account) {
        if (isAttached()) {
            hideFloat();
        }
        clearFloaters();
    }
}
