package im.yixin.paysdk.paygate.adapter;

import im.yixin.common.widget.adapter.Item;
import im.yixin.common.widget.adapter.expandable.AdapterData;

/**
 * Row of a pay gate list, selectable and carrying its own view type.
 */
public interface ChildItem extends AdapterData, Item {
    public boolean isSelectable();
    default String getImageUrl() {
        return null;
    }
    public String getTitle();
    public String getSubtitle();

    /**
     * A row that is not selectable cannot be chosen.
     */
    @Override
    default boolean canChoose() {
        return isSelectable();
    }

    default String getDiscountMessage() {
        return getTitle();
    }

    /**
     * The group header shows the chosen row's image and its discount message.
     */
    default String getHeaderIconUrl() {
        return getImageUrl();
    }

    default String getHeaderDesc() {
        return getDiscountMessage();
    }
}
