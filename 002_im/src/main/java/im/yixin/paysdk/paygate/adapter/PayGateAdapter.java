/*
 * Drives the pay gate's expandable list, which has groups for pay type, coupon and total, plus an
 * id for dividers. createHolder picks the header and child holders by view type. Expanding a pay
 * type or coupon group sends a tracking event built from the group's default child. Choosing an
 * item sends an event built from the selected child. A coupon choice then recomputes the actual
 * amount shown by the total group's TotalAmountItem. Every event's properties also carry the order
 * id and price, read from that TotalAmountItem.
 */
package im.yixin.paysdk.paygate.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.common.image.ImageLoader2;
import im.yixin.common.widget.ViewId;
import im.yixin.common.widget.adapter.ItemViewHolder;
import im.yixin.common.widget.adapter.ViewTypeItem;
import im.yixin.common.widget.adapter.expandable.ExpandableChildHolder;
import im.yixin.common.widget.adapter.expandable.ExpandableChoiceListener;
import im.yixin.common.widget.adapter.expandable.ExpandableHolder;
import im.yixin.common.widget.adapter.expandable.ExpandableItemAdapter;
import im.yixin.common.widget.adapter.expandable.SelectableGroup;
import im.yixin.game.sdk.core.R;
import im.yixin.game.sdk.core.R2;
import im.yixin.gamesdk.tracker.HubbleTracker;
import im.yixin.gamesdk.tracker.StatsReporter;
import im.yixin.paysdk.paygate.PayConfig;
import im.yixin.paysdk.paygate.meta.PayType;
import im.yixin.paysdk.paygate.meta.Voucher;
import im.yixin.paysdk.paygate.meta.VoucherHintItem;

import java.util.HashMap;
import java.util.List;

public class PayGateAdapter extends ExpandableChoiceListener<AdapterHeader<ChildItem>, ChildItem> {

    /**
     * Group ids, compared against SelectableGroup.getGroupId() and looked up with findGroupById.
     */
    public static final int TYPE_PAY_TYPE = 1;
    public static final int TYPE_COUPON = 2;
    public static final int TYPE_TOTAL = 3;
    public static final int TYPE_DIVIDER = 4;

    /**
     * Receives the header id when a group's tip icon is clicked. It is read at click time, so it
     * can be set after binding.
     */
    private SelectListener listener;

    public PayGateAdapter(ExpandableListView listView, Context context, List<SelectableGroup<AdapterHeader<ChildItem>, ChildItem>> list) {
        super(listView, context, list);
    }

    /**
     * On an open event the properties hold the default child under "default"; otherwise they hold
     * the selected child under "paytype". Both map the pay tool type through
     * PayConfig.PAY_TYPE_NAMES. Without a pay type group the map is returned empty, with no order
     * fields.
     */
    private HashMap<String, String> buildPayTypeParams(boolean isOpenEvent) {
        HashMap<String, String> params = new HashMap<>();
        SelectableGroup<AdapterHeader<ChildItem>, ChildItem> group = findGroupById(TYPE_PAY_TYPE);
        if (group == null) {
            return params;
        }

        // Only the open branch fills default_; the chosen branch uses the current selection
        // instead.
        ChildItem default_ = null;
        if (isOpenEvent) {
            default_ = group.getParent().getDefaultChild();
            if (default_ instanceof PayType) {
                params.put("default", PayConfig.PAY_TYPE_NAMES.get(((PayType) default_).getPayToolType()));
            }
        } else {
            ChildItem selected = group.getSelectedChild();
            if (selected instanceof PayType) {
                params.put("paytype", PayConfig.PAY_TYPE_NAMES.get(((PayType) selected).getPayToolType()));
            }
        }
        addOrderParams(params);
        return params;
    }

    /**
     * Adds orderid and price only when the total group's header is a TotalAmountItem. price is the
     * order's goods amount string, not the parsed price. A null map is left alone.
     */
    private void addOrderParams(HashMap<String, String> params) {
        if (params == null) {
            return;
        }

        SelectableGroup<AdapterHeader<ChildItem>, ChildItem> header = findGroupById(TYPE_TOTAL);
        AdapterHeader<ChildItem> totalAmount = header.getParent();
        if (totalAmount instanceof TotalAmountItem) {
            TotalAmountItem totalItem = (TotalAmountItem) totalAmount;
            String orderId = totalItem.getOrderId();
            String price = totalItem.getPriceText();
            params.put("orderid", orderId);
            params.put("price", price);
        }
    }

    /**
     * Open events carry only the order fields. Chosen events add couponid only when the selected
     * child is a Voucher, so picking the hint item sends no couponid.
     */
    private HashMap<String, String> buildCouponParams(boolean isOpenEvent) {
        HashMap<String, String> params = new HashMap<>();
        SelectableGroup<AdapterHeader<ChildItem>, ChildItem> group = findGroupById(TYPE_COUPON);
        if (group == null) {
            return params;
        }

        if (!isOpenEvent) {
            ChildItem selectedCoupon = group.getSelectedChild();
            if (selectedCoupon instanceof Voucher) {
                String couponId = ((Voucher) selectedCoupon).getVoucherId();
                params.put("couponid", couponId);
            }
        }
        addOrderParams(params);
        return params;
    }

    @Override
    public ItemViewHolder createViewHolder(ViewTypeItem item, ViewGroup parent) {
        return createHolder(item, parent);
    }

    @Override
    protected void onGroupChosen(SelectableGroup group) {
        if (group == null) {
            return;
        }
        if (group.getGroupId() == TYPE_PAY_TYPE) {
            HubbleTracker.getInstance().trackEventWithProperties("payTypeClick", buildPayTypeParams(false));
        } else if (group.getGroupId() == TYPE_COUPON) {
            HubbleTracker.getInstance().trackEventWithProperties("couponClick", buildCouponParams(false));
            applyCouponSelection();
        }
    }

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    public SelectListener getListener() {
        return listener;
    }

    /**
     * View type 0 gives a GroupHolder, 1 a TotalAmountHolder (the type TotalAmountItem reports),
     * and 2 a QrCodeHolder. Any other type returns null.
     */
    public ExpandableHolder createHolder(ViewTypeItem item, ViewGroup parent) {
        ExpandableHolder holder = null;
        switch (item.getViewType()) {
            case 0:
                holder = new GroupHolder(getContext());
                break;
            case 1:
                holder = new TotalAmountHolder(getContext());
                break;
            case 2:
                holder = new QrCodeHolder(getContext());
                break;
        }

        return holder;
    }

    /**
     * Cases for the selected coupon: the hint item resets the actual amount to the order amount,
     * and a Voucher uses the voucher's actual amount. Anything else, including no selection,
     * leaves the amount as it was. With no coupon group at all, the order amount is used. This
     * method expects a total group to exist.
     */
    public void applyCouponSelection() {
        SelectableGroup<AdapterHeader<ChildItem>, ChildItem> counponGroup = findGroupById(TYPE_COUPON);
        SelectableGroup<AdapterHeader<ChildItem>, ChildItem> amountGroup = findGroupById(TYPE_TOTAL);
        AdapterHeader<ChildItem> parent = amountGroup.getParent();
        TotalAmountItem amountItem = (TotalAmountItem) parent;

        if (counponGroup != null) {
            ChildItem child = counponGroup.getSelectedChild();
            if (child instanceof VoucherHintItem) {
                amountItem.applyOrderAmount();
            } else if (child instanceof Voucher) {
                amountItem.setActualAmount(((Voucher) child).getActualAmount());
            }
        } else {
            amountItem.applyOrderAmount();
        }
    }

    @Override
    public int getChildTypeCount() {
        return 5;
    }

    @Override
    public int getGroupTypeCount() {
        // Matches the three holder kinds that createHolder can build.
        return 3;
    }

    @Override
    public boolean isChildSelectable(int indexGroup, int indexChild) {
        // The group holder for this index is used as a SelectableGroup. The child decides for
        // itself whether it can be selected.
        SelectableGroup<AdapterHeader<ChildItem>, ChildItem> group = (SelectableGroup<AdapterHeader<ChildItem>, ChildItem>) getGroupHolder(indexGroup);
        return group.getChildAt(indexChild).isSelectable();
    }

    @Override
    public void onGroupExpand(int indexGroup) {
        // The superclass is called before tracking, so any expand handling it does comes first.
        // Expand events are sent as open events, carrying the default child.
        super.onGroupExpand(indexGroup);
        SelectableGroup<AdapterHeader<ChildItem>, ChildItem> group = (SelectableGroup<AdapterHeader<ChildItem>, ChildItem>) getGroupHolder(indexGroup);

        int id = group.getGroupId();
        if (id == TYPE_PAY_TYPE) {
            HubbleTracker.getInstance().trackEventWithProperties("payTypeSelect", buildPayTypeParams(true));
            StatsReporter.recordEvent("Pay_SDK_Paymentcheck");
        } else if (id == TYPE_COUPON) {
            HubbleTracker.getInstance().trackEventWithProperties("couponSelect", buildCouponParams(true));
            StatsReporter.recordEvent("Pay_SDK_Couponcheck");
        }
    }

    /**
     * Called with the header id of the group whose tip icon was tapped.
     */
    public interface SelectListener {
        void onItemSelected(int id);
    }

    class QrCodeHolder extends ExpandableChildHolder<SelectableGroup, QRCodeItem> {

        @ViewId(R2.id.qr_code)
        private ImageView qrCode;

        @ViewId(R2.id.message)
        private TextView message;

        public QrCodeHolder(Context context) {
            super(context);
        }

        @Override
        protected int getLayoutRes() {
            return R.layout.pay_qr_code_item;
        }

        @Override
        public void onBindChild(ExpandableItemAdapter adapter, int indexGroup, int indexChild, boolean isLastChild, SelectableGroup parent, QRCodeItem item) {
            bindItem(adapter, indexGroup, indexChild, isLastChild, parent, item);
        }

        /**
         * The QR image loads asynchronously from the item's URL. The message is put into the
         * string resource's format.
         */
        public void bindItem(ExpandableItemAdapter adapter, int indexGroup, int indexChild, boolean isLastChild, SelectableGroup parent, QRCodeItem item) {
            ImageLoader2.load(item.getImageUrl(), qrCode);
            message.setText(String.format(PayGateAdapter.this.getContext().getString(R.string.scan_qrcode_finish_pay), item.getMessage()));
        }
    }

    class TotalAmountHolder extends ExpandableChildHolder<SelectableGroup, TotalAmountItem> {

        @ViewId(R2.id.pay_gate_group_label)
        private TextView label;

        @ViewId(R2.id.pay_gate_pay_actual)
        private TextView actual;

        @ViewId(R2.id.pay_gate_pay_discount)
        private TextView discount;


        public TotalAmountHolder(Context context) {
            super(context);
        }

        @Override
        protected int getLayoutRes() {
            return R.layout.pay_gate_total_amount_item;
        }

        @Override
        public void onBindChild(ExpandableItemAdapter adapter, int indexGroup, int indexChild, boolean isLastChild, SelectableGroup parent, TotalAmountItem item) {
            bindItem(adapter, indexGroup, indexChild, isLastChild, parent, item);
        }

        /**
         * The actual amount text falls back to the order price while no actual amount has been set
         * (it is zero).
         */
        public void bindItem(ExpandableItemAdapter adapter, int indexGroup, int indexChild, boolean isLastChild, SelectableGroup parent, TotalAmountItem totalAmountItem) {
            label.setText(totalAmountItem.getLabel());
            actual.setText(String.format(PayGateAdapter.this.getContext().getString(R.string.actual_pay_amount), totalAmountItem.getActualAmountText()));
        }
    }

    class GroupHolder extends ExpandableChildHolder<SelectableGroup, AdapterHeader> {

        @ViewId(R2.id.pay_gate_group_label)
        private TextView label;

        @ViewId(R2.id.pay_gate_group_icon)
        private ImageView icon;

        @ViewId(R2.id.pay_gate_group_desc)
        private TextView desc;

        @ViewId(R2.id.tip_icon)
        private ImageView tipImage;

        @ViewId(R2.id.pay_gate_group_arrow)
        private ImageView arrowImage;

        public GroupHolder(Context context) {
            super(context);
        }

        @Override
        protected int getLayoutRes() {
            return R.layout.pay_gate_group_item;
        }

        @Override
        public void onBindChild(ExpandableItemAdapter adapter, int indexGroup, int indexChild, boolean isLastChild, SelectableGroup parent, AdapterHeader item) {
            bindItem(adapter, indexGroup, indexChild, isLastChild, parent, item);
        }

        /**
         * The arrow points up when the adapter flags this row with isLastChild, and down
         * otherwise.
         */
        public void bindItem(final ExpandableItemAdapter adapter, int indexGroup, int indexChild, boolean isLastChild, SelectableGroup parent, final AdapterHeader header) {
            arrowImage.setImageResource(isLastChild ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_down);
            label.setText(header.getLabel());

            // A tip icon resource id of zero or less means there is no tip, so the icon is hidden.
            if (header.getTipIcon() > 0) {
                tipImage.setVisibility(View.VISIBLE);
                tipImage.setImageResource(header.getTipIcon());
                tipImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is fetched from the adapter on each click, so a listener
                        // set or replaced after binding is still used.
                        SelectListener listener = ((PayGateAdapter) adapter).getListener();
                        if (listener != null) {
                            listener.onItemSelected(header.getId());
                        }
                    }
                });
            } else {
                tipImage.setVisibility(View.GONE);
            }

            // The header's icon and description come from its default child. An empty icon URL
            // hides the icon instead of loading it.
            String url = header.getDefaultChild().getHeaderIconUrl();
            if (TextUtils.isEmpty(url)) {
                icon.setVisibility(View.GONE);
            } else {
                icon.setVisibility(View.VISIBLE);
                ImageLoader2.load(url, icon);
            }

            desc.setText(header.getDefaultChild().getHeaderDesc());
        }
    }
}
