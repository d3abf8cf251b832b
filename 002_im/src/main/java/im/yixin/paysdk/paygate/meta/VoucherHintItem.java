/*
 * Supplies a selectable voucher hint row with no image; its title and subtitle come from plugin
 * string resources.
 */
package im.yixin.paysdk.paygate.meta;

import im.yixin.game.sdk.core.R;
import im.yixin.gamesdk.plugin.PluginHost;
import im.yixin.paysdk.paygate.adapter.ChildItem;

public class VoucherHintItem implements ChildItem {


    private int voucherCount;

    public VoucherHintItem(int voucherCount) {
        this.voucherCount = voucherCount;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public String getImageUrl() {
        return null;
    }

    @Override
    public String getTitle() {
        return PluginHost.getPluginResources().getString(R.string.no_voucher);
    }

    @Override
    public String getSubtitle() {
        // Only a count of exactly 0 uses no_voucher_title. Any other count, including a negative
        // one, is passed as the argument to has_voucher_tip; for example, 2 passes 2.
        if (voucherCount == 0) {
            return PluginHost.getPluginResources().getString(R.string.no_voucher_title);
        }
        return PluginHost.getPluginResources().getString(R.string.has_voucher_tip, voucherCount);
    }

    @Override
    public int getViewType() {
        return 3;
    }
}
