/*
 * Floating container view that holds the menu's AnimationLayout and plays its show and hide
 * animations. When attached, the layout is made invisible, sized for the current orientation,
 * attached and moved. Once attached to the window, the show animation is posted, and it makes the
 * layout visible when it starts. dismissWithAnimation records "closeClick" and hands the caller's
 * listener to the hide animation. A configuration change pauses and then resumes the owning
 * FloatPanel.
 */
package im.yixin.gamesdk.floater.widget.panel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import im.yixin.common.util.ScreenUtil;
import im.yixin.common.util.SdkUtil;
import im.yixin.common.util.ViewUtil;
import im.yixin.common.widget.animation.AnimationLayout;
import im.yixin.common.widget.animation.BlindsAnimation;
import im.yixin.common.widget.animation.CircleAnimation;
import im.yixin.common.widget.animation.LayoutAnimation;
import im.yixin.common.widget.animation.MosaicAnimation;
import im.yixin.game.sdk.core.R;
import im.yixin.gamesdk.floater.widget.BaseFloatView;
import im.yixin.gamesdk.floater.widget.FloatLayoutParamsFactory;
import im.yixin.gamesdk.tracker.HubbleTracker;

/**
 * 浮窗容器视图
 */
public class FloatPanelFrame extends BaseFloatView {

    /**
     * 视图
     */
    private AnimationLayout layout;

    private FloatPanel menu;

    public FloatPanelFrame(FloatPanel menu) {
        super(FloatLayoutParamsFactory.createDefaultParams());
        this.menu = menu;

        // The inflated layout's first child must be the AnimationLayout that every animation and
        // sizing call in this class uses.
        layout = (AnimationLayout) ((ViewGroup) ViewUtil.inflateView(getContext(), R.layout.float_window_frame, this)).getChildAt(0);
        ViewUtil.injectViews(this, this);
    }

    /**
     * 创建动画，类型随当前小时变化
     */
    private LayoutAnimation createAnimation(AnimatorListenerAdapter listener) {
        // Elapsed time since System.nanoTime's arbitrary origin picks the style: nanoTime 7,500e9
        // gives 7500 s, min 125, h 2, id 2, so mosaic is used. If id were 0, circle mode would be
        // 125 % 5 = 0.
        long nanoTime = System.nanoTime();
        long min = (nanoTime / 1000000000) / 60;
        long h = min / 60;
        int id = (int) (h % 3);
        if (id == 0) {
            CircleAnimation.CircleBuilder builder = new CircleAnimation.CircleBuilder();
            builder.setMode((int) (min % 5));
            builder.setListener(listener);
            return builder.create();
        } else if (id == 1) {
            BlindsAnimation.BlindsBuilder builder = new BlindsAnimation.BlindsBuilder();
            builder.setListener(listener);
            builder.setBlindSize(SdkUtil.randomInt(100, 150));
            builder.setDuration(1000);
            return builder.create();
        } else {
            MosaicAnimation.MosaicBuilder builder = new MosaicAnimation.MosaicBuilder();
            builder.setCellSize(SdkUtil.randomInt(50, 80));
            builder.setListener(listener);
            return builder.create();
        }
    }

    /**
     * 更新内容视图大小
     */
    private void updateContentHeight() {
        if (layout == null) {
            return;
        }
        RelativeLayout.LayoutParams contentLp = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        if (contentLp == null) {
            // With no existing params, a zero-sized one is created, and both branches below
            // overwrite its width and height.
            contentLp = new RelativeLayout.LayoutParams(0, 0);
        }

        // 设置容器的大小和位置
        if (ScreenUtil.isPortrait()) {
            contentLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Divides before multiplying, so a height of 1918 gives 479 * 3 = 1437 rather than
            // 1438.
            contentLp.height = getScreenHeight() / 4 * 3;

            contentLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Clearing the opposite rule keeps an orientation switch from leaving both alignments
            // set.
            contentLp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            contentLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            contentLp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            // Landscape uses the left 7/12 of the screen: a width of 1920 gives 160 * 7 = 1120.
            contentLp.width = getScreenWidth() / 12 * 7;
            contentLp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        layout.setLayoutParams(contentLp);
    }

    @Override
    protected void initScreenSize() {
        super.initScreenSize();
        // Each time the screen size is recomputed, the container is resized to match.
        updateContentHeight();
    }

    /**
     * 隐藏动画
     */
    public void dismissWithAnimation(AnimatorListenerAdapter listener) {
        HubbleTracker.getInstance().trackEvent("closeClick");
        layout.hideAnimation(createAnimation(listener));
    }

    @Override
    public void attachToActivity(Activity activity, View parentView) {
        // Hidden until the show animation starts, so the container is not seen before it animates
        // in.
        layout.setVisibility(View.INVISIBLE);
        updateContentHeight();

        super.attachToActivity(activity, parentView);

        moveTo(0, -500, false);
    }

    @Override
    protected boolean allowsFocus() {
        return true;
    }

    public void showWithAnimation() {
        layout.showAnimation(createAnimation(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                layout.setVisibility(View.VISIBLE);
            }
        }));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // 等到容器布局完成后再触发动画
        layout.post(new Runnable() {
            @Override
            public void run() {
                showWithAnimation();
            }
        });
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pausing and then resuming lets the menu refresh for the new configuration.
        menu.onPause();
        menu.onResume();
    }

}
