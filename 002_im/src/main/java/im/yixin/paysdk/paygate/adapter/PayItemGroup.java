package im.yixin.paysdk.paygate.adapter;

import im.yixin.common.widget.adapter.expandable.Selectable;
import im.yixin.common.widget.adapter.expandable.SelectableItem;

/**
 * Header of one expandable group, holding an id, a title, an optional tip icon and the group's
 * current item typed as T.
 */
public class PayItemGroup<T extends PayItem> extends SelectableItem {

    private int groupId;
    private String title;
    private int iconRes;

    public PayItemGroup(int groupId, String title) {
        this.groupId = groupId;
        this.title = title;
    }

    /**
     * icon is a drawable resource id; 0 hides the tip icon.
     */
    public PayItemGroup(int groupId, String title, int icon) {
        this.groupId = groupId;
        this.title = title;
        this.iconRes = icon;
    }

    @Override
    public Selectable getItem() {
        return getPayItem();
    }

    public int getGroupId() {
        return groupId;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public T getPayItem() {
        // This cast is unchecked, so a stored item of the wrong type fails only where the caller
        // uses it.
        return(T) super.getItem();
    }

    @Override
    public int getViewType() {
        // 0 selects GroupHolder; subclasses return other types.
        return 0;
    }
}
