package im.yixin.common.widget.adapter.expandable;

import android.content.Context;

import im.yixin.common.widget.adapter.Item;
import im.yixin.common.widget.adapter.ItemListAdapter;

import java.util.List;

/**
 * ExpandableAdapter里面ChildList的selectable item adapter
 * 如果有被选中的Child，则会记录所以值
 */
public abstract class GroupChildAdapter<T extends Item> extends ItemListAdapter<T> {
    private final ExpandableAdapter owner;
    private int selectedPosition;

    public GroupChildAdapter(Context context, ExpandableAdapter owner, List<T> items) {
        super(context, items);
        this.owner = owner;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * 记录选中的child位置
     *
     * @param position child的位置
     */
    public void findGroup(int position) {
        // This only records the position. Nothing is redrawn until the next data change.
        this.selectedPosition = position;
    }

    /**
     * 默认选中的child位置
     *
     * @return child的位置
     */
    protected int getDefaultViewType() {
        // SelectableGroup selects this position at construction. 0 means the first child.
        return 0;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        owner.notifyDataSetChanged();
    }
}
