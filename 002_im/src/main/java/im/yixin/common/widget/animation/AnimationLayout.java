/*
 * A FrameLayout that hosts a LayoutAnimation and lets it paint around its children. showAnimation
 * and hideAnimation cancel any running animation, store the new one and post its show or hide
 * call. Each draw pass then asks the stored animation to paint a background before the layout's
 * own content and a mask after the children. The stored animation stays in place after it
 * finishes, so it is still called on every later frame until it is replaced.
 */
package im.yixin.common.widget.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * onDraw(Canvas)在super.onDraw(Canvas)之前调用animation#drawBackground
 * dispatchDraw(Canvas)在super.dispatchDraw(Canvas)之后调用animation#drawMask
 * <p>
 * which support to draw layout animation
 */

public class AnimationLayout extends FrameLayout {

    private LayoutAnimation animation;

    public AnimationLayout(@NonNull Context context) {
        super(context);
        // As a ViewGroup, a FrameLayout skips onDraw by default; clearing the flag lets
        // drawBackground run.
        setWillNotDraw(false);
    }

    public AnimationLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public AnimationLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    public void showAnimation(LayoutAnimation animation) {
        if (animation == null) {
            return;
        }

        if (this.animation != null) {
            this.animation.cancel();
        }
        this.animation = animation;
        // The runnable reads the field only when it runs. If a second call lands before it runs,
        // both runnables act on the newer animation.
        post(new Runnable() {
            @Override
            public void run() {
                AnimationLayout.this.animation.show(AnimationLayout.this);
            }
        });
    }

    public void hideAnimation(LayoutAnimation animation) {
        if (animation == null) {
            return;
        }

        if (this.animation != null) {
            this.animation.cancel();
        }
        this.animation = animation;
        post(new Runnable() {
            @Override
            public void run() {
                AnimationLayout.this.animation.hide(AnimationLayout.this);
            }
        });
    }

    @Override
    protected void dispatchDraw(@NonNull Canvas canvas) {
        super.dispatchDraw(canvas);
        if (null != animation) {
            animation.drawMask(this, canvas);
        }
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        if (null != animation) {
            animation.drawBackground(this, canvas);
        }
        super.onDraw(canvas);
    }
}
