package im.yixin.common.widget.animation;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * 动画效果抽象基类。
 */
public abstract class AnimationEffect {

    /**
     * 默认动画时间。
     */
    public static final int DEFAULT_DURATION = 500;

    /**
     * 动画时间长度。
     */
    protected int duration;

    /**
     * 动画事件监听器。
     */
    protected final AnimatorListenerAdapter listener;

    /**
     * 创建一个动画效果。
     * @param duration 动画时间
     * @param listener 动画事件监听器
     */
    public AnimationEffect(int duration, AnimatorListenerAdapter listener) {
        // A duration of 0 becomes DEFAULT_DURATION once passed to the animator factories. The
        // listener may be null; subclasses then attach none.
        this.duration = duration;
        this.listener = listener;
    }

    /**
     * 创建一个Float类型值属性的{@link ValueAnimator}。
     * @param v1 初始值
     * @param v2 最终值
     * @return 返回{@link ValueAnimator}对象
     */
    public static ValueAnimator createFloatAnimator(float v1, float v2) {
        return createFloatAnimator(v1, v2, 0);
    }

    /**
     * 创建一个Float类型值属性的{@link ValueAnimator}。
     * @param v1 初始值
     * @param v2 最终值
     * @param duration 动画时间，为0则使用默认动画时间（{@link #DEFAULT_DURATION}）
     * @return 返回{@link ValueAnimator}对象
     */
    public static ValueAnimator createFloatAnimator(float v1, float v2, int duration) {
        // Every animator starts with an accelerate-decelerate curve. Callers may replace it, as
        // CircularRevealAnimation.playOut does.
        ValueAnimator animator = ValueAnimator.ofFloat(v1, v2);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());

        // Only exactly 0 falls back to the default. A negative value reaches
        // ValueAnimator.setDuration, which throws IllegalArgumentException.
        if (duration == 0) {
            animator.setDuration(DEFAULT_DURATION);
        } else {
            animator.setDuration(duration);
        }

        return animator;
    }

    /**
     * 创建一个Int类型值属性的{@link ValueAnimator}。
     * @param v1 初始值
     * @param v2 最终值
     * @return 返回{@link ValueAnimator}对象
     */
    public static ValueAnimator createIntAnimator(int v1, int v2) {
        return createIntAnimator(v1, v2, 0);
    }

    /**
     * 创建一个Int类型值属性的{@link ValueAnimator}。
     * @param v1 初始值
     * @param v2 最终值
     * @param duration 动画时间，为0则使用默认动画时间（{@link #DEFAULT_DURATION}）
     * @return 返回{@link ValueAnimator}对象
     */
    public static ValueAnimator createIntAnimator(int v1, int v2, int duration) {
        ValueAnimator animator = ValueAnimator.ofInt(v1, v2);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());

        if (duration == 0) {
            animator.setDuration(DEFAULT_DURATION);
        } else {
            animator.setDuration(duration);
        }

        return animator;
    }

    /**
     * 对{@link AnimationEffect}的抽象工厂类。
     */
    public static abstract class EffectBuilder {

        /**
         * Package-private so the subclass builders pass them straight to their constructors. The
         * unset default of 0 selects DEFAULT_DURATION.
         */
        int duration;
        AnimatorListenerAdapter listener;

        /**
         * 设置动画的长度。
         * @param duration 长度
         * @return this
         */
        public EffectBuilder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        /**
         * 设置动画的监听器。
         * @param listener {@link AnimatorListenerAdapter}对象
         * @return this
         */
        public EffectBuilder setListener(AnimatorListenerAdapter listener) {
            this.listener = listener;
            return this;
        }

        /**
         * 创建{@link AnimationEffect}。
         * @return 返回{@link AnimationEffect}对象
         */
        public abstract AnimationEffect build();
    }

    /**
     * Called by a host after it cancels the previous effect. Drawing then happens through the draw
     * hooks: AnimationLayout uses the before/after-children pair, SnapshotView uses drawOverlay.
     */
    public abstract void playIn(View view);

    public abstract void playOut(View view);

    public abstract void cancel();

    public abstract void drawBeforeChildren(View view, Canvas canvas);

    public abstract void drawAfterChildren(View view, Canvas canvas);

    public abstract void drawOverlay(View view, Canvas canvas);
}
