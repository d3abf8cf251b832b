/*
 * Binds the pay type choice list inside the pay gate. Each item with view type 0 gets a
 * PayTypeHolder, which shows the pay type's icon, name, optional second name and description. Its
 * checkbox is drawn from the selected index kept by ChoiceSelection. Disabled pay types stay
 * visible but draw their thumbnail and name in the disabled state.
 */
package im.yixin.paysdk.paygate.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.common.image.ImageLoader2;
import im.yixin.common.widget.ViewId;
import im.yixin.common.widget.adapter.ItemViewHolder;
import im.yixin.common.widget.adapter.ViewTypeItem;
import im.yixin.common.widget.adapter.expandable.ChoiceSelection;
import im.yixin.common.widget.adapter.expandable.ExpandableItemAdapter;
import im.yixin.game.sdk.core.R;
import im.yixin.game.sdk.core.R2;
import im.yixin.paysdk.paygate.meta.PayType;

import java.util.List;

public class PayTypeAdapter extends ChoiceSelection {

    public PayTypeAdapter(Context context, ExpandableItemAdapter adapter, List<? extends ViewTypeItem> list) {
        super(context, adapter, list);
    }

    @Override
    public ItemViewHolder createViewHolder(ViewTypeItem item, ViewGroup parent) {
        // Only view type 0 gets a holder; any other type returns null.
        if (item.getViewType() == 0) {
            return new PayTypeHolder();
        }
        return null;
    }

    class PayTypeHolder extends ItemViewHolder<PayType> {

        @ViewId(R2.id.yx_paygate_list_item_type_thumbnail)
        ImageView thumbnail;
        @ViewId(R2.id.yx_paygate_list_item_type_name)
        TextView nameTextView;
        @ViewId(R2.id.yx_paygate_list_item_type_detail)
        TextView detailTextView;
        @ViewId(R2.id.yx_paygate_list_item_type_sec_name)
        TextView secondNameTextView;
        @ViewId(R2.id.yx_paygate_pay_item_recommend)
        ImageView recommendImageView;
        @ViewId(R2.id.checkbox)
        private ImageView checkBox;

        public PayTypeHolder() {
            super(PayTypeAdapter.this.getContext());
        }

        @Override
        public int getLayoutRes() {
            return R.layout.pay_gate_list_item;
        }

        @Override
        public void onBind(int indexGroup, int indexItem, PayType item) {
            // A null item returns early, so the views keep whatever the reused holder showed last.
            if (item == null) {
                return;
            }
            boolean enabled = item.isEnabled();
            // The selection is compared against the indexGroup argument, as in the coupon list.
            checkBox.setSelected(PayTypeAdapter.this.getSelectedIndex() == indexGroup);
            // The recommend badge is always hidden here, whatever the item holds.
            recommendImageView.setVisibility(View.GONE);
            ImageLoader2.load(item.getIconUrl(), thumbnail);
            thumbnail.setEnabled(enabled);
            nameTextView.setText(item.getName());
            nameTextView.setEnabled(enabled);
            // The second name shows only when the extra text is non-empty, and it is set only in
            // that case.
            boolean hasExtra = !TextUtils.isEmpty(item.getExtra());
            secondNameTextView.setVisibility(hasExtra ? View.VISIBLE : View.GONE);
            if (hasExtra) {
                secondNameTextView.setText(item.getExtra());
            }
            // The description text is always set, but its view is hidden when the text is empty.
            detailTextView.setVisibility(!TextUtils.isEmpty(item.getDesc()) ? View.VISIBLE : View.GONE);
            detailTextView.setText(item.getDesc());
        }

    }

    class DividerHolder extends ItemViewHolder {

        public DividerHolder() {
            super(PayTypeAdapter.this.getContext());
        }

        @Override
        public int getLayoutRes() {
            return R.layout.pay_space_divider_horizontal;
        }

        @Override
        public void onBind(int indexGroup, int indexItem, Object o) {

        }
    }
}
