package im.yixin.paysdk.paygate.adapter;

import im.yixin.common.widget.adapter.Item;
import im.yixin.common.widget.adapter.expandable.Selectable;

/**
 * Row of a pay gate list, selectable and carrying its own view type.
 */
public interface PayItem extends Selectable, Item {
    public String getIconUrl();
    public String getValue();
    public String getTitle();
}
