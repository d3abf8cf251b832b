/*
 * Builds the rows of a voucher list inside an expandable adapter: voucher rows and a single
 * no-voucher row, each marking its checkbox when its position equals the adapter's selected
 * position. Voucher rows show discount or reduction text, a deadline or a disable message, and a
 * toggle that expands the disable reason. getDefaultViewType returns a row index rather than a
 * type, choosing which row starts selected.
 */
package im.yixin.paysdk.paygate.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.common.util.TimeUtil;
import im.yixin.common.widget.BindView;
import im.yixin.common.widget.adapter.Item;
import im.yixin.common.widget.adapter.ViewHolder;
import im.yixin.common.widget.adapter.expandable.ExpandableAdapter;
import im.yixin.common.widget.adapter.expandable.GroupChildAdapter;
import im.yixin.game.sdk.core.R;
import im.yixin.gamesdk.tracking.StatsReporter;
import im.yixin.paysdk.paygate.meta.PayVoucherItem;
import im.yixin.paysdk.paygate.meta.Voucher;

import java.util.List;

public class VoucherAdapter extends GroupChildAdapter {


    public VoucherAdapter(Context context, ExpandableAdapter adapter, List<? extends Item> child) {
        super(context, adapter, child);
    }

    @Override
    public ViewHolder createHolder(Item item, ViewGroup parent) {
        // Items whose view type is neither 3 nor 2 get a null holder.
        ViewHolder holder = null;
        switch (item.getViewType()) {
            case 3: {
                holder = new NoVoucherHolder(this.getContext());
                break;
            }
            case 2: {
                holder = new VoucherHolder(this.getContext());
                break;
            }
        }
        return holder;
    }

    /**
     * Binds one Voucher. Because the holder is recycled, bind sets every view state on each call
     * rather than relying on earlier ones.
     */
    class VoucherHolder extends ViewHolder<Voucher> {

        @BindView(viewId = R.id.checkbox)
        private ImageView checkBox;

        @BindView(viewId = R.id.voucher_state)
        private View stateView;
        @BindView(viewId = R.id.voucher_details)
        private TextView details;
        @BindView(viewId = R.id.voucher_limit)
        private TextView limit;
        @BindView(viewId = R.id.voucher_name)
        private TextView name;
        @BindView(viewId = R.id.voucher_msg)
        private TextView msg;


        @BindView(viewId = R.id.disable_reason_layout)
        private View disableLayout;
        @BindView(viewId = R.id.disable_reason_switcher)
        private TextView disableSwitcher;
        @BindView(viewId = R.id.disable_reason)
        private TextView disableReason;
        @BindView(viewId = R.id.voucher_will_expired)
        private View expiredView;

        @BindView(viewId = R.id.voucher_left_part)
        private View leftPart;
        @BindView(viewId = R.id.voucher_right_part)
        private View rightPart;
        @BindView(viewId = R.id.bottom_half_round)
        private View bottomHalf;


        public VoucherHolder(Context context) {
            super(context);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.pay_gate_voucher_item;
        }

        @Override
        public void bind(int groupPosition, int selectedIndex, final Voucher voucher) {
            // The checkbox compares against the adapter-wide selected position, not the
            // selectedIndex argument, so rebinding after a selection change updates every row.
            checkBox.setSelected(VoucherAdapter.this.getSelectedPosition() == groupPosition);

            // The state view and all four text views take the voucher's enabled flag, so any
            // enabled-state styling in the layout follows the voucher.
            stateView.setEnabled(voucher.isEnabled());
            details.setEnabled(voucher.isEnabled());
            limit.setEnabled(voucher.isEnabled());
            name.setEnabled(voucher.isEnabled());
            msg.setEnabled(voucher.isEnabled());

            int type = voucher.getVoucherType();
            String detailsText;
            String limitText;
            // Type 1 shows a discount rate with its ceiling, and every other type shows a fixed
            // amount with the full-reduction threshold.
            boolean discountType = (type == 1);
            if (discountType) {
                detailsText = String.format(VoucherAdapter.this.getContext().getString(R.string.voucher_discount),
                    voucher.formatDiscountRate() + "");
                limitText = String.format(VoucherAdapter.this.getContext().getString(R.string.voucher_discount_limit),
                    voucher.getDiscountCeiling() + "");
            } else {
                detailsText = String.format(VoucherAdapter.this.getContext().getString(R.string.voucher_discount_amount),
                    voucher.getDiscountAmount() + "");
                limitText = String.format(VoucherAdapter.this.getContext().getString(R.string.voucher_reduction_limit),
                    voucher.getFullReduction() + "");
            }
            details.setText(detailsText);
            limit.setText(limitText);
            name.setText(voucher.getPayVoucherName());
            // The voucher's selected flag is used here as the expanded state of the disable
            // reason, not as the chosen voucher. Toggling it and notifying the adapter rebinds
            // this row, so the reason shows or hides. The listener is replaced on each bind, so it
            // always refers to the voucher now shown.
            disableSwitcher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    voucher.setSelected(!voucher.isSelected());
                    StatsReporter.report("Pay_SDK_CouponUnavailableClicks");
                    VoucherAdapter.this.notifyDataSetChanged();
                }
            });

            String voucherMsg;
            if (voucher.isEnabled()) {
                bottomHalf.setBackgroundResource(R.drawable.voucher_half_round);
                String deadLine = TimeUtil.formatTime(voucher.getDeadLineTime());
                voucherMsg = String.format(VoucherAdapter.this.getContext().getString(R.string.voucher_deadline), deadLine);
                disableLayout.setVisibility(View.GONE);
            } else {
                bottomHalf.setBackgroundResource(R.drawable.voucher_half_round_disable);
                voucherMsg = voucher.getErrorMsg();
                // A null or empty error message falls back to the default disable text.
                if (TextUtils.isEmpty(voucherMsg)) {
                    voucherMsg = VoucherAdapter.this.getContext().getString(R.string.voucher_disable_default_msg);
                }
                disableLayout.setVisibility(View.VISIBLE);
                boolean showDisableReason = voucher.isSelected();
                disableSwitcher.setSelected(showDisableReason);
                String reason = voucher.getDisableReasonText();
                boolean reasonAvail = !TextUtils.isEmpty(reason);

                // The reason appears only when the row is expanded and a non-empty reason exists,
                // so expanding a row with no reason shows nothing.
                disableReason.setVisibility((showDisableReason && reasonAvail) ? View.VISIBLE : View.GONE);
                disableReason.setText(reason);
            }

            // The will-expire marker shows only for an enabled voucher flagged red.
            expiredView.setVisibility((!voucher.isEnabled() || !voucher.isRed()) ? View.GONE : View.VISIBLE);

            msg.setText(voucherMsg);
        }

    }


    /**
     * Binds the row that stands for choosing no voucher. Only its checkbox depends on position,
     * and the data item itself is ignored.
     */
    class NoVoucherHolder extends ViewHolder<PayVoucherItem> {

        @BindView(viewId = R.id.checkbox)
        private ImageView checkBox;

        public NoVoucherHolder(Context context) {
            super(context);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.pay_gate_no_voucher_item;
        }

        @Override
        public void bind(int position, int selectedIndex, PayVoucherItem data) {
            checkBox.setSelected(VoucherAdapter.this.getSelectedPosition() == position);
        }
    }

    /**
     * Picks the first optimal enabled voucher, falling back to the last item.
     */
    @Override
    protected int getDefaultViewType() {
        // For example, rows [no-voucher, enabled non-optimal voucher, enabled optimal voucher]
        // give 2. If no voucher is both optimal and enabled, a three-row list also gives 2, the
        // last index.
        int count = getCount();
        if (count == 0) {
            // An empty list defers to the parent's default, since count - 1 would be -1.
            return super.getDefaultViewType();
        }
        for (int i = 0; i < count; i++) {
            Item item = getGroupAt(i);
            // Only type-2 rows are vouchers; the cast to Voucher relies on that, and rows of other
            // types are skipped.
            switch (item.getViewType()) {
                case 2:
                    if (((Voucher) item).isOptimal() && ((Voucher) item).isEnabled()) return i;
            }
        }
        return count - 1;
    }
}
