/*
 * Navigation stack of sections held as children of a ViewAnimator, where the last child is the
 * top. pushSection adds a section's view, pauses the previous top, animates forward and resumes
 * the new section. goBack animates backward and only removes the top once the slide-out finishes,
 * and the bottom section is never popped. The stack reports itself enabled while more than one
 * section is stacked, and isSelected doubles as a back action.
 */
package im.yixin.gamesdk.floater.widget.panel;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ViewAnimator;

import im.yixin.common.util.ViewUtil;
import im.yixin.game.sdk.core.R;
import im.yixin.gamesdk.plugin.PluginHost;

/**
 * 标准悬浮窗
 *
 */
public class StackSection<T, CS extends BaseSection> extends BaseSection {

    protected StackSection(SectionKey host, BaseSection parentSection) {
        super(host, parentSection);
    }

    private BaseSection getChildSection(int index) {
        // Sections are recovered from the view tag set in the BaseSection constructor.
        return (BaseSection) ((ViewAnimator) getView()).getChildAt(index).getTag();
    }

    private void popSection() {
        ViewAnimator window = (ViewAnimator) getView();
        // 最少一个ITEM
        if (window.getChildCount() == 1) {
            return;
        }
        // The top section is paused before its view is removed and detached afterwards, which
        // clears its tag.
        BaseSection oldSection = getTopSection();
        oldSection.onPause();
        window.removeViewAt(window.getChildCount() - 1);
        oldSection.onDetach();
        BaseSection newSection = getTopSection();
        if (newSection != null) {
            newSection.onResume();
        }
        notifyStateChanged();
    }

    @Override
    protected View createView(ViewGroup parent) {
        return createContainer(parent);
    }

    protected void pushSection(BaseSection section) {
        // Slide animations are only set when a section is already showing, so the first push keeps
        // the animator's current animations.
        if (getSectionCount() > 0) {
            ((ViewAnimator) getView()).setInAnimation(getContext2(), R.anim.float_stack_section_in_right);
            ((ViewAnimator) getView()).setOutAnimation(getContext2(), R.anim.float_stack_section_out_left);
        }
        // Read before addView; otherwise the new section would already be the top.
        BaseSection oldSection = getTopSection();
        ((ViewAnimator) getView()).addView(section.getView());
        if (oldSection != null) {
            oldSection.onPause();
        }
        ((ViewAnimator) getView()).showNext();
        section.onResume();
        notifyStateChanged();
    }

    @Override
    public void onStateChanged(boolean allow, boolean warn) {
        // Merges this stack's own state with the child's, so a parent sees enabled when either the
        // stack can go back or the child reports it.
        super.onStateChanged(allow || isEnabled(), warn || isCancelled());
    }

    @Override
    public boolean isSelected() {
        BaseSection child = getTopSection();
        if (child != null && child.isSelected()) {
            return true;
        } else {
            // When the top child does not consume the action, a stack deeper than one goes back
            // and reports the action handled; a single section returns false.
            if (((ViewAnimator) getView()).getChildCount() > 1) {
                goBack();
                return true;
            }
        }
        return false;
    }

    protected ViewAnimator createContainer(ViewGroup parent) {
        return (ViewAnimator) ViewUtil.inflateView(PluginHost.getPluginContext(), R.layout.float_stack_window, parent, false);
    }

    @Override
    public boolean isEnabled() {
        // For example, two stacked sections give true and one gives false.
        return getSectionCount() > 1;
    }

    @Override
    public boolean isCancelled() {
        BaseSection child = getTopSection();
        return child != null && child.isCancelled();
    }

    @Override
    public void cancel() {
        if (((ViewAnimator) getView()).getChildCount() > 1) {
            goBack();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BaseSection child = getTopSection();
        if (child != null) {
            child.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        BaseSection child = getTopSection();
        if (child != null) {
            child.onPause();
        }
    }

    protected int getSectionCount() {
        return ((ViewAnimator) getView()).getChildCount();
    }


    protected BaseSection getTopSection() {
        int count = ((ViewAnimator) getView()).getChildCount();
        if (count == 0) {
            return null;
        }
        return getChildSection(count - 1);
    }

    public void goBack() {
        final ViewAnimator window = (ViewAnimator) getView();
        // 最少一个ITEM
        if (window.getChildCount() == 1) {
            return;
        }
        ((ViewAnimator) getView()).setInAnimation(getContext2(), android.R.anim.slide_in_left);
        ((ViewAnimator) getView()).setOutAnimation(getContext2(), android.R.anim.slide_out_right);
        // The pop waits for the out animation to end, so the leaving view stays visible while it
        // slides. The listener unhooks itself so that this animation object triggers no second
        // pop.
        window.getOutAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                window.getOutAnimation().setAnimationListener(null);
                popSection();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        window.showPrevious();
    }

}
