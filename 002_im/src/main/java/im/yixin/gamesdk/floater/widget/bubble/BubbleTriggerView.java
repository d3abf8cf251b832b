/*
 * Builds the float window for the trigger area that the bubble is dragged onto: it inflates its
 * layout, injects the marked views into the annotated fields, and starts hidden and neither
 * clickable nor focusable. Callers toggle the mark's selected state and read the area view.
 */
package im.yixin.gamesdk.floater.widget.bubble;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import im.yixin.common.util.ScreenUtil;
import im.yixin.common.util.ViewUtil;
import im.yixin.common.widget.ViewId;
import im.yixin.game.sdk.core.R;
import im.yixin.game.sdk.core.R2;
import im.yixin.gamesdk.floater.widget.BaseFloatView;
import im.yixin.gamesdk.plugin.PluginHost;

/**
 * 悬浮窗拖动到屏幕底部触发区
 */
public class BubbleTriggerView extends BaseFloatView {
    @ViewId(R2.id.fl_trigger_area)
    private ViewGroup triggerArea;
    @ViewId(R2.id.img_trigger_mark)
    private View triggerMark;
    private final BubbleFloater bubble;

    public BubbleTriggerView(WindowManager.LayoutParams lp, BubbleFloater bubble) {
        super(lp);
        this.bubble = bubble;
        setClickable(false);
        setFocusable(false);
        // Injection must follow inflation, since the injected fields are null until the layout's
        // views exist.
        ViewUtil.inflateView(getContext(), R.layout.float_trigger_hidden_area, this);
        ViewUtil.injectViews(this, this);
        setVisibility(View.GONE);
    }

    @Override
    protected void onLayoutParamsChanged(WindowManager.LayoutParams p) {
        super.onLayoutParamsChanged(p);
        // Set after the super call, so the window spans the full screen width, read from the host
        // context.
        p.width = ScreenUtil.getScreenWidth(PluginHost.getHostContext());
    }

    public void setTriggerActive(boolean selected) {
        triggerMark.setSelected(selected);
    }

    public ViewGroup getTriggerHiddenAreaView() {
        return triggerArea;
    }
}
