/*
 * A blinds-style reveal driven by one integer, animatedOffset, which runs from 0 to the view
 * height on show and back down on hide; each update invalidates the view. The offset splits into
 * whole bands of blindSize pixels, counted up from the bottom, plus a remainder for the band being
 * entered. drawMask, called from AnimationLayout, uses DST_OUT to erase everything above the
 * entered bands and draws a growing centred rectangle in the partial band. drawSnapshot, called
 * from SnapshotView, clears the same bottom bands and partial rectangle from the snapshot. Both
 * draw methods return until show or hide has run prepare.
 */
package im.yixin.common.widget.animation;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.View;

/**
 * 百叶窗动画
 * <p>
 */
public class BlindsAnimation extends LayoutAnimation {

    private static final int DEFAULT_BLIND_SIZE = 100;

    private int blindSize;
    private Paint clearPaint;
    private Paint maskPaint;
    private Rect rect;
    private int animatedOffset;
    private ValueAnimator animator;

    public BlindsAnimation(int blindSize, int duration, AnimatorListenerAdapter listener) {
        super(duration, listener);
        // A size of 0 falls back to 100 pixels.
        this.blindSize = blindSize == 0 ? DEFAULT_BLIND_SIZE : blindSize;
    }

    /**
     * 绘制底部未完全出现的单个百叶窗
     * @param layoutWidth 布局宽度
     * @param layoutHeight 布局高度
     * @param offset 进入偏移
     * @param centerX 中心点X坐标
     * @param centerY 中心点Y坐标
     */
    private void drawPartialBlind(Canvas canvas, int layoutWidth, int layoutHeight, int offset, int centerX, int centerY) {
        // 百叶窗从无到有
        float alpha = offset * 1f / blindSize;
        // This is the top edge of the partial band; for centerY 750 and blindSize 100 it is 700.
        int blindLeft = centerY - (blindSize / 2);

        // Example with width 1080, blindSize 100 and offset 50: alpha is 0.5, so the entering
        // rectangle spans 270 to 810 horizontally and 725 to 775 vertically around centerY 750.
        int left = (int) (centerX - layoutWidth * alpha / 2f);
        int right = (int) (centerX + layoutWidth * alpha / 2f);
        int top = (int) (centerY - blindSize * alpha / 2f);
        int bottom = (int) (centerY + blindSize * alpha / 2f);

        // 进入百叶窗
        rect.set(left, top, right, bottom);
        // DST_OUT erases by the paint alpha, so the entering rectangle is erased less as offset
        // grows (127 at alpha 0.5, and nothing as alpha nears 1). The four pieces around it are
        // erased fully.
        drawRectMask(canvas, rect, (int)(255 - 255 * alpha));

        // 左边剩余百叶窗
        rect.set(0, blindLeft, left, blindLeft + blindSize);
        drawRectMask(canvas, rect, 255);

        // 右边剩余百叶窗
        rect.set(right, blindLeft, layoutWidth, blindLeft + blindSize);
        drawRectMask(canvas, rect, 255);

        // 上部剩余百叶窗
        rect.set(left, blindLeft, right, top);
        drawRectMask(canvas, rect, 255);

        // 底部剩余百叶窗
        rect.set(left, bottom, right, blindLeft + blindSize);
        drawRectMask(canvas, rect, 255);
    }

    /**
     * 绘制蒙层
     * @param alpha 蒙层透明度
     */
    private void drawRectMask(Canvas canvas, Rect rect, int alpha) {
        maskPaint.setAlpha(alpha);
        // setColor also sets the paint alpha, so the result follows the alpha argument either way.
        maskPaint.setColor(Color.argb(alpha, 0, 0, 0));
        canvas.drawRect(rect, maskPaint);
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
    }

    private void prepare(View view) {
        initPaints();
        // Each show or hide gets a fresh Rect. A non-null rect is what lets the draw methods run.
        rect = new Rect();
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

        // The offset runs from 0 to the current view height, so the view must already be laid out;
        // with a height of 0 the offset never leaves 0.
        animator = createIntAnimator(0, view.getHeight(), duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedOffset = (int) animation.getAnimatedValue();
                view.postInvalidate();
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

        animator = createIntAnimator(view.getHeight(), 0, duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedOffset = (int) animation.getAnimatedValue();
                view.postInvalidate();
            }
        });
        if (null != listener) {
            animator.addListener(listener);
        }
        animator.start();
    }

    @Override
    public void drawSnapshot(View view, Canvas canvas) {
        if (null == rect) {
            return;
        }
        final int layoutWidth = view.getWidth();
        final int layoutHeight = view.getHeight();

        // Example: blindSize 100, height 1000 and animatedOffset 250 give count 2, so rows 800 to
        // 1000 are cleared from the snapshot.
        final int count = animatedOffset / blindSize;
        if (count > 0) { // 消去层
            rect.left = 0;
            rect.right = layoutWidth;
            rect.bottom = layoutHeight;
            rect.top = rect.bottom - blindSize * count;
            canvas.drawRect(rect, clearPaint);
        }

        int offset = animatedOffset % blindSize; // 中间层每个百叶窗的进入量
        if (offset != 0) { // 中间层
            int centerX = layoutWidth / 2;
            // This is the centre of the band just above the cleared ones; with the numbers above,
            // 1000 - 300 + 50 = 750.
            int centerY = layoutHeight - (count + 1) * blindSize + (blindSize / 2);

            // This is half the entered fraction, so the cleared rectangle reaches full band size
            // only as offset nears blindSize. Offset 50 gives 0.25, which yields a rectangle half
            // the width and half the band height.
            float alpha = offset * 1f / blindSize / 2f;

            rect.left = (int) (centerX - layoutWidth * alpha);
            rect.right = (int) (centerX + layoutWidth * alpha);
            rect.top = (int) (centerY - blindSize * alpha);
            rect.bottom = (int) (centerY + blindSize * alpha);
            canvas.drawRect(rect, clearPaint);
        }
    }

    @Override
    public void drawMask(View view, Canvas canvas) {
        if (null == rect) {
            return;
        }

        final int layoutWidth = view.getWidth();
        final int layoutHeight = view.getHeight();

        final int count = animatedOffset / blindSize; // 进入的百叶窗
        final int offset = animatedOffset % blindSize; // 中间层每个百叶窗的进入量
        // The mask covers everything above the entered bands, minus the unentered part of the
        // partial band. With the example numbers that is 1000 - 250 - 50 = 700, leaving rows 700
        // to 800 for drawPartialBlind.
        int totalHeight = layoutHeight - animatedOffset; // 蒙层高度
        if (offset != 0) {
            totalHeight -= blindSize - offset;
        }
        if (totalHeight > 0) {
            // 上部大蒙层
            rect.set(0, 0, layoutWidth, totalHeight);
            drawRectMask(canvas, rect, 255);

            if (animatedOffset > blindSize) { // 动画进入量超过一个百叶窗
                // 底部大蒙层
                rect.set(0, layoutHeight - animatedOffset - offset, layoutWidth, layoutHeight);
                // Alpha 0 with DST_OUT leaves the destination untouched, so the entered bands stay
                // fully visible.
                drawRectMask(canvas, rect, 0);
            }

            // 中间层百叶窗
            if (offset != 0) {
                drawPartialBlind(canvas, layoutWidth, layoutHeight, offset, layoutWidth / 2, layoutHeight - (count + 1) * blindSize + blindSize / 2);
            }
        } else {
            // 无蒙层，整个View消失
            rect.set(0, 0, layoutWidth, layoutHeight);
            // Once nothing remains to mask, the same alpha-0 draw leaves the whole view as it was
            // drawn.
            drawRectMask(canvas, rect, 0);
        }
    }


    public static class BlindsBuilder extends Builder {

        private int blindSize;

        @Override
        public LayoutAnimation build() {
            return create();
        }

        /**
         * 设置百叶窗宽度
         */
        public BlindsBuilder setBlindSize(int blindSize) {
            this.blindSize = blindSize;
            return this;
        }

        public BlindsAnimation create() {
            return new BlindsAnimation(blindSize, duration, listener);
        }
    }
}
