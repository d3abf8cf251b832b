/*
 * A circular reveal from the centre or from one corner, chosen by mode. show animates a radius
 * from 0 to the view diagonal, and hide animates it from the diagonal to 0. Each update stores the
 * radius and invalidates only the box the circle can touch. prepare allocates the mask bitmap and
 * fixes the circle centre from the view's current size. drawMask, called from AnimationLayout,
 * keeps the host content only inside the circle, and drawSnapshot, called from SnapshotView,
 * clears the snapshot inside it. When the animator ends, reset recycles the mask bitmap and sets
 * the radius back to -1, which stops drawMask.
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
import android.support.annotation.IntDef;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 圆形扩展动画
 */
public class CircleAnimation extends LayoutAnimation {

    public static final int CENTER = 0;
    public static final int TOP_LEFT = 1;
    public static final int TOP_RIGHT = 2;
    public static final int BOTTOM_LEFT = 3;
    public static final int BOTTOM_RIGHT = 4;

    @IntDef({CENTER, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Direction {
    }

    private int mode;
    private int centerX;
    private int centerY;
    private int maxRadius;
    /**
     * -1 means no frame has been computed yet or the animation has ended.
     */
    private int radius = -1;
    private Paint clearPaint;
    private Paint maskPaint;
    private Paint fillPaint;
    private ValueAnimator animator;

    /**
     * An ALPHA_8 offscreen mask, rebuilt every frame in drawMask; only its alpha channel matters.
     */
    private Bitmap maskBitmap;
    private Canvas maskCanvas;

    /**
     * 设置circle动画模式及动画监听器
     *
     * @param mode     circle动画模式：从哪个顶点扩展
     * @param duration 毫秒
     */
    public CircleAnimation(int mode, int duration, AnimatorListenerAdapter listener) {
        super(duration, listener);
        this.mode = mode;
    }

    /**
     * 刷新圆形区域
     * <p> 该方法在UI线程中调用
     */
    private void invalidateCircle(int currentRadius, View view) {
        // Stored here and read by both draw methods on the next pass.
        this.radius = currentRadius;
        final int layoutWidth = view.getWidth();
        final int layoutHeight = view.getHeight();
        int left = 0, top = 0, right = 0, bottom = 0;

        // For a corner, the dirty box is a radius-sized square at that corner; for CENTER, it is a
        // square of side 2 * radius around the middle. For example, TOP_RIGHT with width 1080 and
        // radius 300 invalidates x 780 to 1080 and y 0 to 300. An unknown mode leaves all four
        // edges at 0.
        switch (mode) {
            case TOP_LEFT:
                left = 0;
                top = 0;
                right = currentRadius;
                bottom = currentRadius;
                break;
            case TOP_RIGHT:
                left = layoutWidth - currentRadius;
                top = 0;
                right = layoutWidth;
                bottom = currentRadius;
                break;
            case BOTTOM_LEFT:
                left = 0;
                top = layoutHeight - currentRadius;
                right = currentRadius;
                bottom = layoutHeight;
                break;
            case BOTTOM_RIGHT:
                left = layoutWidth - currentRadius;
                top = layoutHeight - currentRadius;
                right = layoutWidth;
                bottom = layoutHeight;
                break;
            case CENTER:
                left = layoutWidth / 2 - currentRadius;
                top = layoutHeight / 2 - currentRadius;
                right = layoutWidth / 2 + currentRadius;
                bottom = layoutHeight / 2 + currentRadius;
                break;
        }
        // postInvalidate may be called from any thread, and only this box is redrawn.
        view.postInvalidate(left, top, right, bottom);
    }

    private void initPaints() {
        if (clearPaint != null) {
            return;
        }

        clearPaint = new Paint();
        clearPaint.setAntiAlias(true);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        maskPaint.setAlpha(255);
        maskPaint.setColor(Color.argb(255, 0, 0, 0));

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setAlpha(255);
        fillPaint.setColor(Color.argb(255, 0, 0, 0));
    }

    private void reset() {
        radius = -1;
        // The mask canvas is dropped along with the bitmap, so drawMask sees null and returns.
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
            maskCanvas = null;
        }
    }

    private void prepare(View view) {
        initPaints();
        // createBitmap throws IllegalArgumentException for a width or height of 0, so the view
        // must be laid out before show or hide.
        maskBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ALPHA_8);
        maskCanvas = new Canvas(maskBitmap);

        int width = view.getWidth();
        int height = view.getHeight();
        centerX = 0;
        centerY = 0;
        switch (mode) {
            case TOP_LEFT:
                centerX = 0;
                centerY = 0;
                break;
            case TOP_RIGHT:
                centerX = width;
                centerY = 0;
                break;
            case BOTTOM_LEFT:
                centerX = 0;
                centerY = height;
                break;
            case BOTTOM_RIGHT:
                centerX = width;
                centerY = height;
                break;
            case CENTER:
                centerX = width / 2;
                centerY = height / 2;
                break;
        }
        // The full diagonal, so a circle centred on any corner reaches the opposite one; for a 300
        // by 400 view it is 500.
        maxRadius = (int) Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2));
    }

    @Override
    public void cancel() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    public void show(final View view) {
        prepare(view);

        animator = createIntAnimator(0, maxRadius, duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedRadius = (int) animation.getAnimatedValue();
                invalidateCircle(animatedRadius, view);
            }
        });
        // This listener is added before the caller's, so reset runs first when the animation ends.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                reset();
            }
        });

        if (null != listener) {
            animator.addListener(listener);
        }
        animator.start();
    }

    @Override
    public void drawBackground(View view, Canvas canvas) {

    }

    @Override
    public void hide(final View view) {
        prepare(view);

        // Shrinks from maxRadius to 0.
        animator = createIntAnimator(maxRadius, 0, duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedRadius = (int) animation.getAnimatedValue();
                invalidateCircle(animatedRadius, view);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                reset();
            }
        });
        // Replaces the accelerate-decelerate interpolator from createIntAnimator, so hiding
        // shrinks the circle at a constant rate.
        animator.setInterpolator(new LinearInterpolator());

        if (null != listener) {
            animator.addListener(listener);
        }
        animator.start();
    }

    @Override
    public void drawSnapshot(View view, Canvas canvas) {
        // 在圆形区域显示快照
        canvas.drawCircle(centerX, centerY, radius, clearPaint);
    }

    @Override
    public void drawMask(View view, Canvas canvas) {
        // These guards skip the frame before the first update and every frame after reset has
        // recycled the bitmap.
        if (radius == -1) {
            return;
        }
        if (maskCanvas == null || maskBitmap == null) {
            return;
        }
        if (maskBitmap.isRecycled()) {
            return;
        }

        // 在圆形区域隐藏蒙层
        fillPaint.setXfermode(null);
        // Paints the whole mask opaque; the clearPaint circle below then punches a transparent
        // hole in it.
        maskCanvas.drawRect(0, 0, view.getWidth(), view.getHeight(), fillPaint);
        fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        maskCanvas.drawCircle(centerX, centerY, radius, clearPaint);
        // DST_OUT erases the host wherever the mask is opaque, so only the circle of content
        // survives.
        canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
    }

    public static class CircleBuilder extends Builder {

        private int mode;

        @Override
        public LayoutAnimation build() {
            return create();
        }

        /**
         * 设置circle动画模式
         */
        public CircleBuilder setMode(@Direction int mode) {
            this.mode = mode;
            return this;
        }

        public CircleAnimation create() {
            return new CircleAnimation(mode, duration, listener);
        }
    }

}
