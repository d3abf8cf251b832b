/*
 * Builds the message centre rows through ItemListAdapter. Each MessageViewHolder gets its title
 * and unread mark by @ViewId injection from float_message_item before any bind runs.
 */
package im.yixin.gamesdk.floater.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yixin.common.widget.ViewId;
import im.yixin.common.widget.adapter.ItemListAdapter;
import im.yixin.common.widget.adapter.ItemViewHolder;
import im.yixin.common.widget.adapter.ViewTypeItem;
import im.yixin.game.sdk.core.R;
import im.yixin.game.sdk.core.R2;
import im.yixin.gamesdk.floater.model.FloatMessage;

/**
 * 消息中心列表: one row per message, with a mark while it is unread.
 */
public class FloatMessageAdapter extends ItemListAdapter<FloatMessage> {

    public FloatMessageAdapter(Context context) {
        super(context);
    }

    @Override
    public ItemViewHolder createViewHolder(ViewTypeItem item, ViewGroup parent) {
        // The item's view type is not read, which matches FloatMessage always reporting view type
        // 0.
        return new MessageViewHolder(getContext(), parent);
    }

    static class MessageViewHolder extends ItemViewHolder<FloatMessage> {
        @ViewId(R2.id.yx_game_sdk_title)
        private TextView titleView;
        @ViewId(R2.id.yx_game_sdk_unread)
        private View unreadView;

        MessageViewHolder(Context context, ViewGroup parent) {
            super(context, parent);
        }

        @Override
        protected int getLayoutRes() {
            return R.layout.float_message_item;
        }

        @Override
        public void onBind(int position, int count, FloatMessage message) {
            titleView.setText(message.getTitle());
            // INVISIBLE rather than GONE keeps the mark's space, so titles stay aligned. The mark
            // reflects the read flag at bind time, so after setRead the row shows the change only
            // when it is bound again.
            unreadView.setVisibility(message.isRead() ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
