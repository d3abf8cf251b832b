/*
 * Provides the floating window that hosts the menu panel: it inflates the float_window_frame
 * layout and keeps its first child, an AnimationLayout, as the animated frame. On attach the frame
 * is hidden and sized for the orientation (portrait: full width and three quarters of the height,
 * at the bottom; landscape: seven twelfths of the width and full height, at the left). Once
 * attached to the window, a show animation is posted, and it makes the frame visible as it starts.
 * Hiding runs a chosen effect with the caller's listener, and a configuration change hides and
 * re-shows the page so its data reloads.
 */
package im.yixin.gamesdk.floater.widget.panel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import im.yixin.common.util.RandomUtil;
import im.yixin.common.util.ScreenUtil;
import im.yixin.common.util.ViewUtil;
import im.yixin.common.widget.animation.AnimationEffect;
import im.yixin.common.widget.animation.AnimationLayout;
import im.yixin.common.widget.animation.BlindsAnimation;
import im.yixin.common.widget.animation.CircularRevealAnimation;
import im.yixin.common.widget.animation.MosaicAnimation;
import im.yixin.game.sdk.core.R;
import im.yixin.gamesdk.floater.widget.FloatParams;
import im.yixin.gamesdk.floater.widget.FloatView;
import im.yixin.gamesdk.tracking.HubbleTracker;

public class FloatMenuWindow extends FloatView {
    private FloatMenuPage page;
    private AnimationLayout animationLayout;

    public FloatMenuWindow(FloatMenuPage page) {
        super(FloatParams.createDefaultParams());

        this.page = page;
        ViewGroup layout = (ViewGroup) ViewUtil.inflateView(this.getContext(), R.layout.float_window_frame, this);
        this.animationLayout = (AnimationLayout) layout.getChildAt(0);
        ViewUtil.inject(this, this);
    }

    // the effect is chosen by the current hour, the reveal direction by the current minute
    private AnimationEffect createAnimation(AnimatorListenerAdapter listenerAdapter) {
        AnimationEffect animation = null;
        // Whole seconds derived from System.nanoTime.
        long random = System.nanoTime() / 1000000000;
        // Example: random 7200 gives 7200/60/60 = 2, and 2 % 3 = 2, which selects the mosaic
        // branch; random 3660 gives 1, which selects blinds.
        switch ((int) ((random / 60 / 60) % 3)) {
            case 0:
                CircularRevealAnimation.CircularRevealBuilder builder = new CircularRevealAnimation.CircularRevealBuilder();
                // The direction is (random/60) % 5, so it lies in 0 to 4; e.g. 3660 gives 61 % 5 =
                // 1.
                builder.setDirection((int) ((random / 60) % 5));
                builder.setListener(listenerAdapter);
                animation = builder.create();
                break;

            case 1:
                BlindsAnimation.BlindsBuilder blindsBuilder = new BlindsAnimation.BlindsBuilder();
                blindsBuilder.setListener(listenerAdapter);
                blindsBuilder.setCellSize(RandomUtil.randomInRange(100, 150));
                blindsBuilder.setDuration(1000);
                animation = blindsBuilder.create();
                break;

            default:

                MosaicAnimation.MosaicBuilder mosaicBuilder =
                        new MosaicAnimation.MosaicBuilder();
                mosaicBuilder.setTileSize(RandomUtil.randomInRange(50, 80));
                mosaicBuilder.setListener(listenerAdapter);
                animation = mosaicBuilder.create();
                break;
        }
        return animation;
    }

    private void updateFrameSize() {
        // Guards calls made before the constructor has assigned animationLayout.
        if (animationLayout == null) { return; }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) animationLayout.getLayoutParams();
        // Missing params start at 0×0, and both sizes are overwritten below.
        if (params == null) { params = new RelativeLayout.LayoutParams(0, 0); }
        if (ScreenUtil.isPortrait()) {
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            // The division runs first, e.g. a height of 1920 gives 1920/4*3 = 1440; in landscape a
            // width of 1920 gives 1920/12*7 = 1120.
            params.height = getScreenHeight() / 4 * 3;
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Each branch removes the other orientation's rule, so rules don't pile up after
            // rotation.
            params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.width = getScreenWidth() / 12 * 7;
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        }
        animationLayout.setLayoutParams(params);
    }

    @Override
    protected void initScreenSize() {
        super.initScreenSize();
        updateFrameSize();
    }

    public void hideWithAnimation(AnimatorListenerAdapter listener) {
        HubbleTracker.getInstance().trackEvent("closeClick");
        animationLayout.hideAnimation(createAnimation(listener));
    }

    @Override
    public void attachTo(Activity parent, View anchor) {
        // The frame stays invisible until the show animation's onAnimationStart, so it does not
        // appear at full size before animating.
        this.animationLayout.setVisibility(View.INVISIBLE);
        this.updateFrameSize();
        super.attachTo(parent, anchor);
        this.moveTo(0, -500, false);
    }

    @Override
    protected boolean isKeyInterceptable() {
        return true;
    }

    public void showWithAnimation() {
        this.animationLayout.showAnimation(
                createAnimation(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        animationLayout.setVisibility(View.VISIBLE);
                    }
                }));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posted to the layout's queue so the show animation runs after the current attach call
        // returns, not during it.
        this.animationLayout.post(new Runnable() {
            @Override
            public void run() {
                showWithAnimation();
            }
        });
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Hiding and then showing the page re-runs onShow, which reloads user info, modules and
        // message status after the change.
        page.onHide();
        page.onShow();
    }
}
