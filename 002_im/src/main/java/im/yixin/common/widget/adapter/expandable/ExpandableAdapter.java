/*
 * Adapter for an ExpandableListView that holds a list of groups, each with a header item and a
 * children adapter. Group rows are built by createHolder, cached in the row view's tag and
 * re-bound through ExpandableGroupHolder.bindGroup on every call. Child rows are delegated
 * entirely to the group's children adapter. View types come from the header and child items'
 * getViewType. Group and child ids are always 0 and hasStableIds is false, so the list cannot
 * track rows by id.
 */
package im.yixin.common.widget.adapter.expandable;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import im.yixin.common.util.ListUtil;
import im.yixin.common.widget.adapter.HolderAdapter;
import im.yixin.common.widget.adapter.Item;
import im.yixin.common.widget.adapter.ItemListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ExpandableListView的适配器
 *
 * 主要特点：
 * 1.GroupView用一个继承{@link ExpandableGroupHolder}的类实现，参数ExpandableAdapter,groupPosition.
 * 2.ExpandableGroup实现了ChildList
 */
public abstract class ExpandableAdapter<Parent extends Item, Child extends Item, G extends ExpandableGroup<Parent, Child>>
        extends BaseExpandableListAdapter implements HolderAdapter<G> {

    private final Context context2;
    /**
     * May start null; addGroup creates an ArrayList on first use. setItems stores the caller's
     * list itself, so later changes to that list show up here.
     */
    private List<G> groups;

    public ExpandableAdapter(Context context, List<G> groups) {
        this.context2 = context;
        this.groups = groups;
    }

    @Override
    public Context getContext() {
        return context2;
    }

    public ExpandableGroup<Parent, Child> getGroupAt(int groupPosition) {
        return groups.get(groupPosition);
    }

    /**
     * Each call appends and refreshes once, so adding n groups this way triggers n refreshes.
     */
    public void addGroup(G group) {
        if (groups == null) {
            groups = new ArrayList<>();
        }
        groups.add(group);
        notifyDataSetChanged();
    }

    @Override
    public void setItems(List<G> items) {
        this.groups = items;
        notifyDataSetChanged();
    }

    /**
     * 根据groupId找到ExpandableGroup
     *
     * @return ExpandableGroup，找不到则返回null
     */
    public G findGroup(int groupId) {
        // Linear scan that returns the first group whose id matches, so with duplicate ids the
        // later groups are never found. An empty list gives null.
        if (!ListUtil.isEmpty(groups)) {
            for (ExpandableGroup group : groups) {
                if (group.getGroupId() == groupId) {
                    return (G) group;
                }
            }
            return null;
        }
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getChild(childPosition);
    }

    /**
     * Always 0 for every child, consistent with hasStableIds returning false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return getGroupAt(groupPosition).getChild(childPosition).getViewType();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {

        // When the group has no children adapter, null is returned; otherwise that adapter builds
        // or recycles the row, using childPosition as its own position.
        final ItemListAdapter childAdapter = groups.get(groupPosition).children;
        if (childAdapter == null) {
            return null;
        }
        return childAdapter.getView(childPosition, convertView, parent);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getChildCount();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupAt(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return ListUtil.size(groups);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public int getGroupType(int groupPosition) {
        return getGroupAt(groupPosition).getHeader().getViewType();
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        final ExpandableGroup<Parent, Child> group = getGroupAt(groupPosition);
        final Parent header = group.getHeader();
        final ExpandableGroupHolder viewHolder;

        // First use of this row: build a holder for the header and keep it in the view's tag, so a
        // recycled convertView hands it back without inflating again.
        if (convertView == null) {
            viewHolder = (ExpandableGroupHolder) createHolder(header, parent);
            convertView = viewHolder.getRoot();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ExpandableGroupHolder) convertView.getTag();
        }

        // Runs on both paths and passes the total group count, so a holder can tell, for example,
        // that position 2 of 3 is the last group.
        viewHolder.bindGroup(this, groupPosition, getGroupCount(), isExpanded, group, header);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
