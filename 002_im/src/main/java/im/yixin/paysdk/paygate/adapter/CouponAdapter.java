/*
 * Binds the coupon choice list of the pay gate. Each item's view type picks its holder: vouchers
 * use VoucherHolder and the "no voucher" hint uses NoVoucherHolder. ChoiceSelection keeps the
 * selected index, and both holders read it to draw their checkbox. getDefaultIndex picks the first
 * selection. Clicking a disabled voucher's reason switcher changes the voucher itself and then
 * rebinds the whole list.
 */
package im.yixin.paysdk.paygate.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.common.util.TimeUtil;
import im.yixin.common.widget.ViewId;
import im.yixin.common.widget.adapter.ItemViewHolder;
import im.yixin.common.widget.adapter.ViewTypeItem;
import im.yixin.common.widget.adapter.expandable.ChoiceSelection;
import im.yixin.common.widget.adapter.expandable.ExpandableItemAdapter;
import im.yixin.game.sdk.core.R;
import im.yixin.game.sdk.core.R2;
import im.yixin.gamesdk.tracker.StatsReporter;
import im.yixin.paysdk.paygate.meta.Voucher;
import im.yixin.paysdk.paygate.meta.VoucherHintItem;

import java.util.List;

public class CouponAdapter extends ChoiceSelection {

    public CouponAdapter(Context context, ExpandableItemAdapter adapter, List<? extends ViewTypeItem> list) {
        super(context, adapter, list);
    }

    @Override
    public ItemViewHolder createViewHolder(ViewTypeItem item, ViewGroup parent) {
        // View type 2 is cast to Voucher and view type 3 to VoucherHintItem in the holders below.
        // Any other view type gets no holder.
        switch (item.getViewType()) {
            case 2:
                return new VoucherHolder(getContext());
            case 3:
                return new NoVoucherHolder(getContext());
        }
        return null;
    }

    /**
     * Index of the first optimal and enabled voucher, otherwise the last item.
     */
    @Override
    protected int getDefaultIndex() {
        // Example: for [voucher not optimal, voucher optimal and enabled, hint], the loop returns
        // 1. If no voucher is both optimal and enabled, it returns count - 1. An empty list is
        // left to the superclass.
        int count = getCount();
        if (count == 0) {
            return super.getDefaultIndex();
        }

        for (int index = 0; index < count; index++) {
            ViewTypeItem item = getItemAt(index);
            // The view type is checked before the cast to Voucher, so hint items are skipped
            // safely.
            if (item.getViewType() == 2) {
                Voucher voucher = (Voucher) item;
                if (voucher.isOptimal() && voucher.isEnabled()) {
                    return index;
                }
            }
        }

        return count - 1;
    }

    class VoucherHolder extends ItemViewHolder<Voucher> {

        @ViewId(R2.id.checkbox)
        private ImageView checkBox;
        @ViewId(R2.id.voucher_state)
        private View stateView;
        @ViewId(R2.id.voucher_details)
        private TextView detailsTextView;
        @ViewId(R2.id.voucher_limit)
        private TextView limitTextView;
        @ViewId(R2.id.voucher_name)
        private TextView nameTextView;
        @ViewId(R2.id.voucher_msg)
        private TextView msgTextView;

        //如果优惠券不能使用的原因field
        @ViewId(R2.id.disable_reason_layout)
        private View reasonLayout;
        @ViewId(R2.id.disable_reason_switcher)
        private TextView reasonSwitcher;
        @ViewId(R2.id.disable_reason)
        private TextView reasonMsg;

        //shape
        @ViewId(R2.id.voucher_will_expired)
        private View willExpired;
        @ViewId(R2.id.voucher_left_part)
        private View leftPart;
        @ViewId(R2.id.voucher_right_part)
        private View rightPart;
        @ViewId(R2.id.bottom_half_round)
        private View bottomRound;


        public VoucherHolder(Context context) {
            super(context);
        }

        @Override
        protected int getLayoutRes() {
            return R.layout.pay_gate_voucher_item;
        }

        @Override
        public void onBind(int indexGroup, int indexItem, final Voucher voucher) {
            // Selection is compared against the indexGroup argument, not indexItem.
            checkBox.setSelected(CouponAdapter.this.getSelectedIndex() == indexGroup);

            // Disabled vouchers switch these views to their disabled state, so the layout's
            // state-based drawables and colours apply.
            stateView.setEnabled(voucher.isEnabled());
            detailsTextView.setEnabled(voucher.isEnabled());
            limitTextView.setEnabled(voucher.isEnabled());
            nameTextView.setEnabled(voucher.isEnabled());
            msgTextView.setEnabled(voucher.isEnabled());

            String details;
            String limit;
            boolean isDiscount = voucher.getVoucherType() == 1;//1是打折券
            if (isDiscount) {
                details = String.format(CouponAdapter.this.getContext().getString(R.string.voucher_discount), "" + voucher.getDiscountRateText());
                limit = String.format(CouponAdapter.this.getContext().getString(R.string.voucher_discount_limit), voucher.getDiscountCeiling() + "");
            } else {
                details = String.format(CouponAdapter.this.getContext().getString(R.string.voucher_discount_amount), "" + voucher.getDiscountAmount());
                limit = String.format(CouponAdapter.this.getContext().getString(R.string.voucher_reduction_limit), voucher.getFullReduction() + "");
            }
            detailsTextView.setText(details);
            limitTextView.setText(limit);
            nameTextView.setText(voucher.getPayVoucherName());
            // A new listener is set on every bind, replacing the old one, so a click always acts
            // on the voucher currently bound to this reused holder.
            reasonSwitcher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The available flag only matters for disabled vouchers: it decides whether
                    // the reason text shows and whether the switcher is selected. Rebinding the
                    // list makes that change visible.
                    voucher.setAvailable(!voucher.isAvailable());
                    StatsReporter.recordEvent("Pay_SDK_CouponUnavailableClicks");
                    CouponAdapter.this.notifyDataSetChanged();
                }
            });
            String message;
            // Enabled vouchers show their deadline and hide the reason area. Disabled ones show
            // the server error message, or a default text when it is empty, plus the reason area.
            if (voucher.isEnabled()) {
                bottomRound.setBackgroundResource(R.drawable.voucher_half_round);
                String endDate = TimeUtil.formatDate(voucher.getDeadLineTime());
                message = String.format(CouponAdapter.this.getContext().getString(R.string.voucher_deadline), endDate);
                reasonLayout.setVisibility(View.GONE);
            } else {
                bottomRound.setBackgroundResource(R.drawable.voucher_half_round_disable);
                message = voucher.getErrorMsg();
                if (TextUtils.isEmpty(message)) {
                    message = CouponAdapter.this.getContext().getString(R.string.voucher_disable_default_msg);
                }
                reasonLayout.setVisibility(View.VISIBLE);
                boolean showReason = voucher.isAvailable();
                reasonSwitcher.setSelected(showReason);
                String reason = voucher.getDisableReasonText();
                // The reason stays hidden while collapsed, and also when its text is empty even if
                // expanded.
                reasonMsg.setVisibility(showReason && !TextUtils.isEmpty(reason) ? View.VISIBLE : View.GONE);
                reasonMsg.setText(reason);
            }
            // The will-expire badge needs both conditions, so a disabled voucher never shows it.
            willExpired.setVisibility(voucher.isEnabled() && voucher.isRed() ? View.VISIBLE : View.GONE);
            msgTextView.setText(message);
        }
    }

    class NoVoucherHolder extends ItemViewHolder<VoucherHintItem> {

        @ViewId(R2.id.checkbox)
        private ImageView checkBox;

        public NoVoucherHolder(Context context) {
            super(context);
        }

        @Override
        protected int getLayoutRes() {
            return R.layout.pay_gate_no_voucher_item;
        }

        @Override
        public void onBind(int indexGroup, int indexItem, VoucherHintItem voucher) {
            checkBox.setSelected(CouponAdapter.this.getSelectedIndex() == indexGroup);
        }
    }
}
