/*
 * Child-list adapter that remembers one chosen position and passes notifyDataSetChanged on to the
 * owning expandable adapter, so the group list redraws when its children change.
 */
package im.yixin.common.widget.adapter.expandable;

import android.content.Context;

import im.yixin.common.widget.adapter.ItemListAdapter;
import im.yixin.common.widget.adapter.ViewTypeItem;

import java.util.List;

/**
 * ExpandableItemAdapter里面ChildList的selectable item adapter
 * 如果有被选中的Child，则会记录所以值
 */
public abstract class ChoiceSelection<T extends ViewTypeItem> extends ItemListAdapter<T> {
    private final ExpandableItemAdapter owner;
    /**
     * Starts at 0 by Java default; onChosen stores any int it is given.
     */
    private int selectedIndex;

    public ChoiceSelection(Context context, ExpandableItemAdapter owner, List<? extends ViewTypeItem> items) {
        // Unchecked cast: the list is used as List<T> without checking its elements.
        super(context, (List<T>) items);
        this.owner = owner;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * 记录选中的child位置
     *
     * @param position child的位置
     */
    public void onChosen(int position) {
        this.selectedIndex = position;
    }

    /**
     * 默认选中的child位置
     *
     * @return child的位置
     */
    protected int getDefaultIndex() {
        return 0;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        owner.notifyDataSetChanged();
    }
}
