/*
 * The base for the layout animations. Subclasses drive a ValueAnimator from show or hide and stop
 * it in cancel. The host views call them back during draw passes to paint a background, a mask
 * over the host's children, or changes to a snapshot bitmap. The static helpers build animators
 * with a shared accelerate-decelerate curve and a default duration. Builder holds the duration and
 * listener that each concrete builder passes to its constructor.
 */
package im.yixin.common.widget.animation;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Animator layer
 * <p>
 */

public abstract class LayoutAnimation {

    public static final int DEFAULT_DURATION = 500;

    protected final AnimatorListenerAdapter listener;
    protected int duration;

    /**
     * 设置动画时长及动画监听器
     * @param duration 毫秒
     */
    public LayoutAnimation(int duration, AnimatorListenerAdapter listener) {
        this.duration = duration;
        this.listener = listener;
    }

    public static ValueAnimator createFloatAnimator(float from, float to) {
        // A duration of 0 here selects DEFAULT_DURATION in the three-argument form.
        return createFloatAnimator(from, to, 0);
    }

    public static ValueAnimator createFloatAnimator(float from, float to, int duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        // 0 maps to 500 ms; any other value is passed through to setDuration as given.
        animator.setDuration(duration == 0 ? DEFAULT_DURATION : duration);
        return animator;
    }

    public static ValueAnimator createIntAnimator(int from, int to) {
        return createIntAnimator(from, to, 0);
    }

    public static ValueAnimator createIntAnimator(int from, int to, int duration) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(duration == 0 ? DEFAULT_DURATION : duration);
        return animator;
    }

    /**
     * 取消动画
     */
    public abstract void cancel();

    /**
     * 开始显示动画
     * <p> 注意：在UI线程中调用
     */
    public abstract void show(View view);

    /**
     * 绘制背景
     * <p> 注意：在UI线程中调用
     */
    public abstract void drawBackground(View view, Canvas canvas);

    /**
     * 开始隐藏动画
     * <p> 注意：在UI线程中调用
     */
    public abstract void hide(View view);

    /**
     * 绘制快照（通过Mask实现动画效果）
     */
    public abstract void drawSnapshot(View view, Canvas canvas);

    /**
     * 绘制动画效果
     */
    public abstract void drawMask(View view, Canvas canvas);

    public static abstract class Builder {

        /**
         * Package-private so the subclass builders in this package can pass it to their
         * constructors. It defaults to 0, which the animators turn into DEFAULT_DURATION.
         */
        int duration;
        AnimatorListenerAdapter listener;

        /**
         * 创建动画
         */
        public abstract LayoutAnimation build();

        /**
         * 设置动画时长
         * @param duration 毫秒
         */
        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        /**
         * 设置动画监听器
         */
        public Builder setListener(AnimatorListenerAdapter listener) {
            this.listener = listener;
            return this;
        }
    }
}
