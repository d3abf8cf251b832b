/*
 * A mosaic fade. The view is cut into square cells, and each cell is put at random into one of up
 * to ten groups. A single counter runs from 0 to 255 times the group count on show, or back down
 * on hide. Each whole multiple of 255 finishes one more group and the remainder fades the group in
 * progress, so groups change one after another in index order. drawMask erases the host's children
 * cell by cell with DST_OUT, while drawSnapshot redraws cells of a SnapshotView's bitmap with SRC.
 * initPaints prepares only the paint for the kind of view it is given.
 */
package im.yixin.common.widget.animation;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 马赛克风格动画
 * <p>
 */

public class MosaicAnimation extends LayoutAnimation {

    public static class MosaicBuilder extends Builder {

        private int cellSize;

        @Override
        public LayoutAnimation build() {
            return create();
        }

        /**
         * 设置方格大小
         */
        public MosaicBuilder setCellSize(int cellSize) {
            this.cellSize = cellSize;
            return this;
        }

        public MosaicAnimation create() {
            return new MosaicAnimation(cellSize, duration, listener);
        }
    }

    private static final int DEFAULT_CELL_SIZE = 35;
    private static final int MAX_ALPHA = 255;

    /**
     * A value of 0 is replaced by 35 the first time groups are built.
     */
    private int cellSize;
    private Paint shaderPaint;
    private Paint colorPaint;
    private int currentAlpha;
    private int maxAlpha;
    private SparseArray<List<Rect>> groups;
    private ValueAnimator animator;

    public MosaicAnimation(int cellSize, int duration, AnimatorListenerAdapter listener) {
        super(duration, listener);
        this.cellSize = cellSize;
    }

    /**
     * 用特定画笔绘制方格
     */
    private void drawCells(Canvas canvas, List<Rect> cells, Paint paint) {
        for (Rect rect : cells) {
            canvas.drawRect(rect, paint);
        }
    }

    private void initPaints(View view) {
        if (shaderPaint != null) {
            return;
        }

        if (view instanceof ViewGroup) {
            colorPaint = new Paint();
            colorPaint.setAntiAlias(true);
            colorPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        } else {
            // Any view that is not a ViewGroup is cast to SnapshotView, whose bitmap must already
            // be set. REPEAT tiling covers cells that extend past the bitmap edge.
            BitmapShader shader = new BitmapShader(((SnapshotView) view).getBitmap(), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

            shaderPaint = new Paint();
            shaderPaint.setAntiAlias(true);
            shaderPaint.setShader(shader);
            // SRC replaces layer pixels with the bitmap at the paint alpha, so alpha 0 leaves a
            // cell transparent.
            shaderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        }
    }

    private void buildGroups(View view) {
        initPaints(view);

        if (cellSize == 0) {
            cellSize = DEFAULT_CELL_SIZE;
        }
        groups = new SparseArray<>(10);
        // Seeded from the clock, so each show or hide gets a new grouping.
        Random random = new Random(System.nanoTime());

        int layoutWidth = view.getWidth();
        int layoutHeight = view.getHeight();

        // Ceiling division, so a partial strip still gets cells: width 100 with cellSize 35 gives
        // 2 + 1 = 3 columns.
        int countX = layoutWidth / cellSize + (layoutWidth % cellSize == 0 ? 0 : 1);
        int countY = layoutHeight / cellSize + (layoutHeight % cellSize == 0 ? 0 : 1);
        for (int x = 0; x < countX; x++) {
            int left = cellSize * x;
            int right = left + cellSize;
            for (int y = 0; y < countY; y++) {
                Rect rect = new Rect();
                rect.left = left;
                rect.right = right;
                rect.top = cellSize * y;
                rect.bottom = rect.top + cellSize;

                // Keys that draw no cells are never added, so there can be fewer than ten groups
                // and the SparseArray index order skips them.
                int groupKey = random.nextInt(10);
                List<Rect> groupValue = groups.get(groupKey);
                if (groupValue == null) {
                    groupValue = new ArrayList<>();
                    groups.put(groupKey, groupValue);
                }
                groupValue.add(rect);
            }
        }

        // For example, 10 non-empty groups give an animated range of 0 to 2550.
        maxAlpha = MAX_ALPHA * groups.size();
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
        // 初始化参数
        buildGroups(view);

        animator = createIntAnimator(0, maxAlpha, duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentAlpha = (int) animation.getAnimatedValue();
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
        buildGroups(view);

        animator = createIntAnimator(maxAlpha, 0, duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentAlpha = (int) animation.getAnimatedValue();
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
        if (null == groups) {
            return;
        }

        // 绘制快照逻辑
        int groupCount = groups.size();
        // The number of groups already finished. valueAt walks the groups by index, which follows
        // sorted key order.
        int maskCount = currentAlpha / MAX_ALPHA;
        for (int key = 0; key < groupCount; key++) {
            List<Rect> groupValue = groups.valueAt(key);
            if (groupValue != null) {
                int alpha;
                if (maskCount > key) { // 之前完全隐藏
                    alpha = 0;
                } else if (maskCount < key) { // 之后完全显示
                    alpha = MAX_ALPHA;
                } else { // 部分显示
                    // The arithmetic reduces to 255 minus currentAlpha % 255. With currentAlpha
                    // 600, maskCount is 2, so indexes 0 and 1 get 0, index 2 gets 255 - 90 = 165
                    // and the rest stay at 255.
                    alpha = MAX_ALPHA - (int) (currentAlpha % MAX_ALPHA * MAX_ALPHA * 1f / MAX_ALPHA * 1f);
                }
                shaderPaint.setAlpha(alpha);
                drawCells(canvas, groupValue, shaderPaint);
            }
        }
    }

    @Override
    public void drawMask(View view, Canvas canvas) {
        if (null == groups) {
            return;
        }

        // 绘制蒙层
        int groupCount = groups.size();
        int maskCount = currentAlpha / MAX_ALPHA;
        for (int key = 0; key < groupCount; key++) {
            List<Rect> groupValue = groups.valueAt(key);
            if (groupValue != null) {
                int alpha;
                if (maskCount > key) { // 之前完全隐藏
                    alpha = 0;
                } else if (maskCount < key) { // 之后完全显示
                    alpha = MAX_ALPHA;
                } else { // 部分显示
                    alpha = MAX_ALPHA - (int) (currentAlpha % MAX_ALPHA * MAX_ALPHA * 1f / MAX_ALPHA * 1f);
                }
                colorPaint.setAlpha(alpha);
                // With DST_OUT, alpha 255 erases a cell fully and alpha 0 leaves it alone.
                // Finished groups therefore show the children, and groups not yet reached stay
                // erased. setColor also overwrites the alpha set just above.
                colorPaint.setColor(Color.argb(alpha, 0, 0, 0));
                drawCells(canvas, groupValue, colorPaint);
            }
        }
    }
}
