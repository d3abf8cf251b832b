/*
 * Represents a selectable group header that holds a group id, a label and an optional icon
 * resource, and keeps the chosen child in the single item slot inherited from SelectableItem.
 * Setting the chosen child writes that slot, and getItem, getChosenChild and getDefaultChild all
 * read it back, cast to T.
 */
package im.yixin.paysdk.paygate.adapter;

import im.yixin.common.widget.adapter.expandable.Selectable;
import im.yixin.common.widget.adapter.expandable.SelectableItem;
import im.yixin.common.widget.adapter.expandable.SelectableParent;

public class AdapterHeader<T extends ChildItem> extends SelectableItem implements SelectableParent<T> {

    private int groupId;
    private String title;
    private int iconRes;

    public AdapterHeader(int groupId, String title) {
        this.groupId = groupId;
        this.title = title;
    }

    public AdapterHeader(int groupId, String title, int icon) {
        this.groupId = groupId;
        this.title = title;
        this.iconRes = icon;
    }

    @Override
    public Selectable getItem() {
        return getDefaultChild();
    }

    @Override
    public T getChosenChild() {
        return getDefaultChild();
    }

    @Override
    public void setChosenChild(T child) {
        setItem(child);
    }

    public int getId() {
        return groupId;
    }

    public String getLabel() {
        return title;
    }

    public int getTipIcon() {
        return iconRes;
    }

    public T getDefaultChild() {
        // This is an unchecked cast: whatever was stored through setItem comes back as T, so only
        // T children should be stored.
        return(T) super.getItem();
    }

    @Override
    public int getViewType() {
        return 0;
    }
}
