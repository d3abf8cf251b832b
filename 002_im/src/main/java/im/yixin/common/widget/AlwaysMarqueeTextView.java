/*
 * A TextView that always reports itself as focused and treats every focus change as a gain, so a
 * marquee-ellipsized text keeps scrolling while other views hold focus. It also reports hardware
 * acceleration as on, whatever the window actually uses.
 */
package im.yixin.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 总是滚动的TextView
 */
public class AlwaysMarqueeTextView extends TextView {

    public AlwaysMarqueeTextView(Context context) {
        super(context);
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isFocused() {
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Passing true in place of the real flag means the superclass never handles a loss of
        // focus, which would otherwise stop the marquee.
        super.onFocusChanged(true, direction, previouslyFocusedRect);
    }

    @Override
    public boolean isHardwareAccelerated() {
        return true;
    }
}
