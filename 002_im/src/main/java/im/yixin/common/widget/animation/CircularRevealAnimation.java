/*
 * Reveals or hides a view through a circle that grows or shrinks from the view's center or from
 * one of its corners. playIn or playOut first sizes an alpha-only mask buffer and sets the circle
 * origin from the view's current size. It then drives the radius with an int animator, and every
 * step stores the radius and invalidates the circle's bounding square. The host view's draw calls
 * read that radius: drawAfterChildren erases everything outside the circle, and drawOverlay clears
 * what lies inside it. When the animator ends, the radius returns to -1 and the buffer is
 * recycled, which turns masking off.
 */
package im.yixin.common.widget.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 涟漪动画效果。
 */
public class CircularRevealAnimation extends AnimationEffect {

    /**
     * 中心
     */
    public static final int MODE_CENTER = 0;

    /**
     * 左上角
     */
    public static final int MODE_TOP_LEFT = 1;

    /**
     * 右上角
     */
    public static final int MODE_TOP_RIGHT = 2;

    /**
     * 左下角
     */
    public static final int MODE_BOTTOM_LEFT = 3;

    /**
     * 右下角
     */
    public static final int MODE_BOTTOM_RIGHT = 4;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Direction {
    }

    /**
     * Circle origin in view coordinates, set by prepare from the direction; an unknown direction
     * leaves it at 0,0.
     */
    private int centerX;
    private int centerY;
    /**
     * Current radius in pixels; -1 means no animation is drawing, and drawAfterChildren skips its
     * masking while it holds.
     */
    private int radius = -1;
    /**
     * Diagonal of the view, so a circle centred on any corner still reaches the opposite corner.
     */
    private int maxRadius;
    private Canvas bufferCanvas;
    /**
     * Alpha-only mask the size of the view, allocated again by every prepare and recycled by
     * reset.
     */
    private Bitmap buffer;
    private ValueAnimator animator;
    private int direction;
    private Paint clearPaint;
    private Paint dstOutPaint;
    private Paint maskPaint;

    /**
     * 创建一个涟漪动画。
     * @param direction 动画播放的方向
     * @param duration 动画播放的长度
     * @param listener 动画事件监听器
     * @see Direction
     */
    public CircularRevealAnimation(int direction, int duration, AnimatorListenerAdapter listener) {
        super(duration, listener);

        this.direction = direction;
    }

    /**
     * Stores the new radius for the draw methods and redraws only the square that bounds the
     * circle; postInvalidate allows the call from outside the UI thread. Example: a 200 by 100
     * view in MODE_CENTER at radius 30 invalidates 70,20 to 130,80.
     */
    private void invalidateCircle(int radius, View view) {
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        this.radius = radius;

        int width = view.getWidth();
        int height = view.getHeight();

        // A direction that matches no case leaves the area at 0,0,0,0.
        switch (direction) {
            case MODE_CENTER:
                left = width / 2 - radius;
                top = height / 2 - radius;
                right = width / 2 + radius;
                bottom = height / 2 + radius;

                break;

            case MODE_TOP_LEFT:
                top = 0;
                left = 0;
                right = radius;
                bottom = radius;

                break;

            case MODE_TOP_RIGHT:
                left = width - radius;
                top = 0;
                right = width;
                bottom = radius;

                break;

            case MODE_BOTTOM_LEFT:
                left = 0;
                top = height - radius;
                right = radius;
                bottom = height;

                break;

            case MODE_BOTTOM_RIGHT:
                left = width - radius;
                top = height - radius;
                right = width;
                bottom = height;

                break;
        }
        view.postInvalidate(left, top, right, bottom);
    }

    /**
     * Builds the three paints once; a non-null clearPaint shows that all three already exist.
     */
    private void initPaints() {
        if (clearPaint == null) {
            clearPaint = new Paint();
            clearPaint.setAntiAlias(true);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

            dstOutPaint = new Paint();
            dstOutPaint.setAntiAlias(true);
            // DST_OUT erases the destination wherever this paint's source is opaque, so drawing
            // the mask with it removes those pixels from the view.
            dstOutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            dstOutPaint.setAlpha(255);
            dstOutPaint.setColor(Color.argb(255, 0, 0, 0));

            maskPaint = new Paint();
            maskPaint.setAntiAlias(true);
            maskPaint.setAlpha(255);
            maskPaint.setColor(Color.argb(255, 0, 0, 0));
        }
    }

    /**
     * Runs at the end of each play; the -1 radius switches masking off before the buffer is
     * released.
     */
    private void reset() {
        radius = -1;

        if (buffer != null && !buffer.isRecycled()) {
            buffer.recycle();
            bufferCanvas = null;
        }
    }

    /**
     * The view must already be laid out, because Bitmap.createBitmap throws for a zero width or
     * height.
     */
    private void prepare(View view) {
        initPaints();

        // ALPHA_8 keeps only coverage, which is all the mask needs.
        buffer = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ALPHA_8);
        bufferCanvas = new Canvas(buffer);

        int width = view.getWidth();
        int height = view.getHeight();
        centerX = 0;
        centerY = 0;

        switch (direction) {
            case MODE_CENTER:
                centerX = width / 2;
                centerY = height / 2;
                break;

            case MODE_TOP_LEFT:
                break;

            case MODE_TOP_RIGHT:
                centerX = width;
                break;

            case MODE_BOTTOM_LEFT:
                centerY = height;
                break;

            case MODE_BOTTOM_RIGHT:
                centerX = width;
                centerY = height;
                break;
        }

        // For a 300 by 400 view this is 500, the distance from one corner to the opposite one.
        maxRadius = (int) Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2));
    }

    @Override
    public void cancel() {
        // Cancelling makes the animator call onAnimationEnd, so reset still runs.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    public void playIn(final View view) {
        prepare(view);

        // Radius grows from 0 to the diagonal; a duration of 0 falls back to DEFAULT_DURATION.
        animator = createIntAnimator(0, maxRadius, duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidateCircle((Integer) animation.getAnimatedValue(), view);
            }
        });
        // Added before the caller's listener, so the internal state is cleared as part of the same
        // end notification.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                reset();
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    @Override
    public void drawBeforeChildren(View view, Canvas canvas) {
    }

    @Override
    public void playOut(final View view) {
        prepare(view);

        animator = createIntAnimator(maxRadius, 0, duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidateCircle((Integer) animation.getAnimatedValue(), view);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                reset();
            }
        });
        // Replaces the accelerate-decelerate curve set by createIntAnimator, so the circle shrinks
        // at a constant rate.
        animator.setInterpolator(new LinearInterpolator());
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    @Override
    public void drawOverlay(View view, Canvas canvas) {
        // Clears the pixels inside the current circle, the opposite region from the one
        // drawAfterChildren removes.
        canvas.drawCircle(centerX, centerY, radius, clearPaint);
    }

    @Override
    public void drawAfterChildren(View view, Canvas canvas) {
        // Skips masking when no animation is running or the buffer was recycled at the end.
        if (radius != -1 && bufferCanvas != null && buffer != null && !buffer.isRecycled()) {
            maskPaint.setXfermode(null);
            // Fills the whole mask opaque first, so the circle cut from it below is the only clear
            // area.
            bufferCanvas.drawRect(0, 0, view.getWidth(), view.getHeight(), maskPaint);

            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            // clearPaint leaves the mask transparent inside the circle; drawing the mask with
            // DST_OUT then erases only what lies outside, so the children show through the circle
            // alone.
            bufferCanvas.drawCircle(centerX, centerY, radius, clearPaint);
            canvas.drawBitmap(buffer, 0, 0, dstOutPaint);
        }
    }

    /**
     * 对{@link CircularRevealAnimation}的工厂类。
     */
    public static class CircularRevealBuilder extends EffectBuilder {

        /**
         * Defaults to 0, which is MODE_CENTER; a duration left at 0 likewise means
         * DEFAULT_DURATION.
         */
        private int direction;

        /**
         * 设置涟漪动画播放的方向。
         * @param direction 方向
         * @return this
         */
        public CircularRevealBuilder setDirection(int direction) {
            this.direction = direction;
            return this;
        }

        @Override
        public CircularRevealAnimation build() {
            // Delegates to create, so callers that hold this builder get the concrete type.
            return create();
        }

        /**
         * 创建一个{@link CircularRevealAnimation}对象。
         * @return 返回{@link CircularRevealAnimation}对象
         */
        public CircularRevealAnimation create() {
            return new CircularRevealAnimation(direction, duration, listener);
        }
    }
}
