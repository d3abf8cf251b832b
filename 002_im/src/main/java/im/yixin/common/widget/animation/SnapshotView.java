/*
 * A view that paints a captured copy of another view's pixels and lets a LayoutAnimation change
 * that copy. show and hide cancel the previous animation, then post a task that does three things
 * in order: it crops the target's drawing cache to this view's window rectangle, stores the
 * resulting bitmap, and only then starts the animation. Each onDraw puts the bitmap into an
 * offscreen layer and calls drawSnapshot to clear or redraw parts of it.
 */
package im.yixin.common.widget.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 作为快照的View，可以被{@link LayoutAnimation}动画操作
 * <p>
 */

public class SnapshotView extends View {

    private Bitmap bitmap;
    private Paint paint;
    private LayoutAnimation animation;

    public SnapshotView(Context context) {
        super(context);
        initPaint();
    }

    public SnapshotView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public SnapshotView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private Bitmap captureView(View view) {
        Rect anchorRect = new Rect();
        int[] location = new int[2];
        // The crop uses this view's window position as coordinates inside the target's cache, so
        // the target's cache is taken to start at the window origin. createBitmap throws
        // IllegalArgumentException if the rectangle falls outside the cache.
        getLocationInWindow(location);
        anchorRect.left = location[0];
        anchorRect.top = location[1];
        anchorRect.right = anchorRect.left + getWidth();
        anchorRect.bottom = anchorRect.top + getHeight();
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache(), anchorRect.left, anchorRect.top, anchorRect.width(), anchorRect.height());
        view.destroyDrawingCache();
        return bitmap;
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    public void show(LayoutAnimation animation, View view) {
        if (animation == null) {
            return;
        }

        if (this.animation != null) {
            this.animation.cancel();
        }
        this.animation = animation;
        final View target = view;
        post(new Runnable() {
            @Override
            public void run() {
                // The bitmap must be set before show, since MosaicAnimation builds its shader from
                // getBitmap().
                setBitmap(captureView(target));
                SnapshotView.this.animation.show(SnapshotView.this);
            }
        });
    }

    public void hide(LayoutAnimation animation, View view) {
        if (animation == null) {
            return;
        }

        if (this.animation != null) {
            this.animation.cancel();
        }
        this.animation = animation;
        final View target = view;
        post(new Runnable() {
            @Override
            public void run() {
                setBitmap(captureView(target));
                SnapshotView.this.animation.hide(SnapshotView.this);
            }
        });
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        // 快照逻辑
        if (null != bitmap) {
            if (bitmap.isRecycled()) {
                return;
            }
            // The offscreen layer confines drawSnapshot's CLEAR and SRC drawing to the snapshot
            // pixels, leaving what lies beneath this view untouched until the layer is composited.
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.drawBitmap(bitmap, 0, 0, null);
            // Relies on show or hide having set an animation whenever a bitmap is present.
            animation.drawSnapshot(this, canvas);
            canvas.restoreToCount(layer);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
