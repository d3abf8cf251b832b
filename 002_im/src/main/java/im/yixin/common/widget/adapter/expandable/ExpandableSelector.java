/*
 * Expandable adapter that registers itself on its ExpandableListView for child clicks and group
 * expansion, keeping at most one group open. A child click asks the group to select that child. On
 * success it calls onItemSelected, collapses the group and consumes the click; otherwise the click
 * passes through. Expanding a group collapses the one tracked as open.
 */
package im.yixin.common.widget.adapter.expandable;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;

import im.yixin.common.widget.adapter.Item;

import java.util.List;

/**
 * 封装一个被选择控件
 *
 * 选中child后回调{@link #onItemSelected(SelectableGroup)}并收起该组，同一时间只展开一组
 */
public abstract class ExpandableSelector<T extends SelectableItem<R>, R extends Item & Selectable>
        extends ExpandableAdapter<T, R, SelectableGroup<T, R>> implements ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupExpandListener {

    private ExpandableListView listView;
    /**
     * Null when no group is tracked as open; it is boxed so that null can mean none.
     */
    private Integer expandedGroup;

    public ExpandableSelector(ExpandableListView listView, Context context, List<SelectableGroup<T, R>> groups) {
        super(context, groups);
        this.listView = listView;
        this.listView.setOnChildClickListener(this);
        this.listView.setOnGroupExpandListener(this);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Reads the group from the adapter set on the list, not from this instance.
        SelectableGroup group = (SelectableGroup) parent.getExpandableListAdapter().getGroup(groupPosition);

        if (group.select(childPosition)) {
            onItemSelected(group);
            collapse(parent, groupPosition);
            return true;
        }
        return false;
    }

    private void collapse(ExpandableListView parent, int groupPosition) {
        parent.collapseGroup(groupPosition);
        expandedGroup = null;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Example: group 1 is open and the user expands group 3, so group 1 collapses and 3 is
        // tracked. Expanding the tracked group again collapses nothing.
        if (expandedGroup != null && groupPosition != expandedGroup) {
            collapse(listView, expandedGroup);
        }
        expandedGroup = groupPosition;
    }

    protected abstract void onItemSelected(SelectableGroup selectable);
}
