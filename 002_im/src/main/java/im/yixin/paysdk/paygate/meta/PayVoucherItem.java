/*
 * Supplies the voucher row of the payment list as a PayItem whose title depends on the voucher
 * count given at construction, while its value text, selectability and view type stay fixed.
 */
package im.yixin.paysdk.paygate.meta;

import im.yixin.game.sdk.core.R;
import im.yixin.gamesdk.bootstrap.SdkInitializer;
import im.yixin.paysdk.paygate.adapter.PayItem;

/**
 * 支付列表中的代金券条目
 */
public class PayVoucherItem implements PayItem {

    private int voucherCount;

    public PayVoucherItem(int voucherCount) {
        this.voucherCount = voucherCount;
    }

    @Override
    public boolean canChoose() {
        return true;
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public String getValue() {
        return SdkInitializer.getPluginResources().getString(R.string.no_voucher);
    }

    @Override
    public String getTitle() {
        // A count of 0 uses the plain no-voucher title; any other count fills the has_voucher_tip
        // format, so 3 puts 3 into that tip.
        return voucherCount == 0 ? SdkInitializer.getPluginResources().getString(R.string.no_voucher_title) : SdkInitializer.getPluginResources().getString(R.string.has_voucher_tip, voucherCount);
    }

    @Override
    public int getViewType() {
        return 3;
    }
}
