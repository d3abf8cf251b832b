package im.yixin.gamesdk.floater.widget.bubble;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import im.yixin.common.util.ScreenUtil;
import im.yixin.common.util.ViewUtil;
import im.yixin.common.widget.BindView;
import im.yixin.game.sdk.core.R;
import im.yixin.gamesdk.bootstrap.SdkInitializer;
import im.yixin.gamesdk.floater.widget.FloatView;

/**
 * 悬浮窗拖动到屏幕底部触发区
 */
public class TriggerArea extends FloatView {
    @BindView(viewId = R.id.fl_trigger_area)
    private ViewGroup triggerArea;
    @BindView(viewId = R.id.img_trigger_mark)
    private View triggerMark;
    private final BubbleFloat bubble;

    public TriggerArea(WindowManager.LayoutParams lp, BubbleFloat float1) {
        super(lp);
        bubble = float1;
        // The area takes no clicks or focus and starts GONE; the drag events switch it on and off.
        setClickable(false);
        setFocusable(false);
        ViewUtil.inflateView(getContext(), R.layout.float_trigger_hidden_area, this);
        ViewUtil.inject(this, this);
        setVisibility(View.GONE);
    }

    @Override
    protected void onParamsChanged(WindowManager.LayoutParams p) {
        super.onParamsChanged(p);
        // Set after super so the full current screen width wins, for example after a rotation.
        p.width = ScreenUtil.getScreenWidth(SdkInitializer.getHostContext());
    }

    public void setMarkSelected(boolean selected) {
        triggerMark.setSelected(selected);
    }

    public ViewGroup getTriggerHiddenAreaView() {
        return triggerArea;
    }
}
