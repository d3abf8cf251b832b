/*
 * Pairs one parent item with an ItemListAdapter holding its children and an id that is fixed at
 * construction. Child counts and lookups go through that adapter.
 */
package im.yixin.common.widget.adapter.expandable;

import im.yixin.common.widget.adapter.ItemListAdapter;
import im.yixin.common.widget.adapter.ViewTypeItem;

/**
 * 基础的可扩展 Item 组的模型, 持有分组的 Parent 与子 Item 的 Adapter
 *
 */
public class ExpandableGroup<P extends ViewTypeItem, C extends ViewTypeItem> {

    P parent;

    /**
     * May be null; getChildCount then reports 0, but getChildAt needs an adapter to be present.
     */
    ItemListAdapter<C> childAdapter;

    /**
     * Final, and matched by ExpandableItemAdapter.findGroupById.
     */
    private final int groupId;

    public ExpandableGroup(int groupId, P parent, ItemListAdapter<C> adapter) {
        this.groupId = groupId;
        this.parent = parent;
        this.childAdapter = adapter;
    }

    public C getChildAt(int index) {
        return childAdapter.getItemAt(index);
    }

    public int getChildCount() {
        return childAdapter == null ? 0 : childAdapter.getCount();
    }

    public P getParent() {
        return parent;
    }

    public int getGroupId() {
        return groupId;
    }
}
