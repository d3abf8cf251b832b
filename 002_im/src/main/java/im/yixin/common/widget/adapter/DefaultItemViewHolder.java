package im.yixin.common.widget.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.common.widget.ViewId;
import im.yixin.game.sdk.core.R;
import im.yixin.game.sdk.core.R2;

public class DefaultItemViewHolder extends ItemViewHolder<KeyValueItem> {
    /**
     * The ItemViewHolder constructor fills these fields by injection before any bind runs. Each id
     * must exist in key_value_item.
     */
    @ViewId(R2.id.yx_game_sdk_title)
    private TextView titleView;
    @ViewId(R2.id.yx_game_sdk_value)
    private TextView valueView;
    @ViewId(R2.id.yx_game_sdk_arrow_right)
    private ImageView arrowView;

    public DefaultItemViewHolder(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.key_value_item;
    }

    /**
     * 绑定数据到视图上
     * @param position 同{@link ItemViewHolder#bindData2(int, int, Object)}
     * @param count 同{@link ItemViewHolder#bindData2(int, int, Object)}
     */
    @Override
    public void onBind(int position, int count, KeyValueItem item) {
        titleView.setText(item.getKey());
        valueView.setText(item.getValue());
        // INVISIBLE instead of GONE keeps the arrow's space, so values line up whether the row has
        // an arrow or not.
        arrowView.setVisibility(item.getEnter() ? View.VISIBLE : View.INVISIBLE);
    }
}
