/*
 * Turns an ExpandableItemAdapter of SelectableGroups into single-choice pickers that keep at most
 * one group expanded. The constructor registers this object as the list view's child-click and
 * group-expand listener. When a group expands, any other tracked group is collapsed. A child click
 * asks the clicked group to choose that child. If the child can be chosen, onGroupChosen runs and
 * the group collapses.
 */
package im.yixin.common.widget.adapter.expandable;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import im.yixin.common.widget.adapter.ViewTypeItem;

import java.util.List;

/**
 * 包装好 {@link ExpandableListView#setOnChildClickListener(ExpandableListView.OnChildClickListener)} 以及互斥单选逻辑,
 * 自动收起已经展开的群组.
 *
 * @param <W> 分组的 Parent, 持有用户选择的值
 * @param <T> 用户选择的值
 */
public abstract class ExpandableChoiceListener<W extends SelectableParent<T> & ViewTypeItem, T extends ViewTypeItem & AdapterData>
        extends ExpandableItemAdapter<W, T, SelectableGroup<W, T>>
        implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupExpandListener {


    /**
     * Position of the group this listener last saw expand, or null when none is tracked.
     */
    private Integer expandedGroup;
    private ExpandableListView listView;

    public ExpandableChoiceListener(ExpandableListView listView, Context context, List<SelectableGroup<W, T>> groupList) {
        super(context, groupList);
        this.listView = listView;
        // Only the listeners are installed here; the adapter the list view uses is set elsewhere.
        this.listView.setOnChildClickListener(this);
        this.listView.setOnGroupExpandListener(this);
    }

    /** 分组中的 child 被选中后回调 */
    protected abstract void onGroupChosen(SelectableGroup group);

    /**
     * The tracker is cleared together with the collapse, so the next expand does not try to
     * collapse this group again.
     */
    private void collapseGroup(ExpandableListView parent, int groupPosition) {
        parent.collapseGroup(groupPosition);
        expandedGroup = null;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Reads the group from the list view's adapter, so that adapter must hold SelectableGroup
        // groups.
        ExpandableListAdapter listAdapter = parent.getExpandableListAdapter();
        SelectableGroup group = (SelectableGroup) listAdapter.getGroup(groupPosition);
        // Returning false when the child cannot be chosen leaves the click to the list view's
        // default handling, and the group stays open.
        if (group.choose(childPosition)) {
            onGroupChosen(group);
            collapseGroup(parent, groupPosition);
            return true;
        }
        return false;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Example: group 2 is open and group 5 expands, so group 2 collapses and the tracker
        // becomes 5.
        if (expandedGroup != null && groupPosition != expandedGroup) {
            collapseGroup(this.listView, expandedGroup);
        }
        expandedGroup = groupPosition;


    }

}
