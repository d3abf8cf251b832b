/*
 * Serves an ExpandableListView from a list of ExpandableGroups. Group headers are built from
 * ExpandableHolders that createViewHolder returns and that are cached in the view tags. Child rows
 * are built by each group's own ItemListAdapter. Row types come from ViewTypeItem on both the
 * parents and the children. Groups are set in the constructor, by setItems or by addGroup, and
 * each change triggers notifyDataSetChanged.
 */
package im.yixin.common.widget.adapter.expandable;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import im.yixin.common.util.ListUtil;
import im.yixin.common.widget.adapter.ContextListHost;
import im.yixin.common.widget.adapter.ItemListAdapter;
import im.yixin.common.widget.adapter.ViewTypeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于 ExpandableListView 的 Adapter, 这是一个非常基础的 Adapter, 代码层面需要了解这些数据结构才能正常运作:
 *
 * <br></br>
 * <li>1. 设置分组列表 {@link #setItems(List)} </li>
 * <li>2. 获取分组 {@link #getGroupView(int, boolean, View, ViewGroup)} </li>
 * <li>3. 获取分组中的子 Item {@link #getChildView(int, int, boolean, View, ViewGroup)}</li>
 * <li>4. {@link ExpandableHolder} 持有分组逻辑, 将分组 Item 和子 Item 打包</li>
 * <li>5. {@link ExpandableGroup} 的数据结构是 {@link ExpandableListView} 需要的</li>
 * <br></br>
 */
public abstract class ExpandableItemAdapter<P extends ViewTypeItem, C extends ViewTypeItem, G extends ExpandableGroup<P, C>> extends BaseExpandableListAdapter implements ContextListHost<G> {

    /**
     * May be null; getGroupCount and findGroupById treat null as empty, but lookups by position do
     * not.
     */
    private List<G> groups;
    private final Context context;

    public ExpandableItemAdapter(Context context, List<G> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * An index outside the list throws rather than returning null.
     */
    public ExpandableGroup<P, C> getGroupHolder(int groupPosition) {
        return groups.get(groupPosition);
    }

    /**
     * A null list is created lazily so that the first group can be added.
     */
    public void addGroup(G group) {
        if (groups == null)
            groups = new ArrayList<G>();
        groups.add(group);
        notifyDataSetChanged();
    }

    @Override
    public void setItems(List<G> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    public G findGroupById(int groupId) {
        // A null or empty list returns null before the loop.
        if (ListUtil.isEmpty(groups)) {
            return null;
        }

        for (G group : groups) {
            // Returns the first group with that id when ids are duplicated.
            if (group.getGroupId() == groupId) {
                return group;
            }
        }

        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getChildAt(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every id is 0, which fits hasStableIds returning false.
        return 0;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // Each child gives its own view type, just as parents do in getGroupType.
        return getGroupHolder(groupPosition).getChildAt(childPosition).getViewType();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Child rows are built by the group's child adapter, which reuses convertView through its
        // own holder tag.
        ExpandableGroup<P, C> validGroup = groups.get(groupPosition);
        ItemListAdapter<C> adapter = validGroup.childAdapter;
        if (adapter == null) {
            // A group without a child adapter returns no view.
            return null;
        }

        return adapter.getView(childPosition, convertView, parent);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Delegates to the group, which reports 0 when it has no child adapter.
        return groups.get(groupPosition).getChildCount();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupHolder(groupPosition);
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
        // The header's row type comes from the group's parent item.
        return getGroupHolder(groupPosition).getParent().getViewType();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ExpandableGroup<P, C> group = getGroupHolder(groupPosition);
        P validParent = group.getParent();

        ExpandableHolder<P, G> holder;
        View groupView;
        if (convertView == null) {
            // createViewHolder has to return an ExpandableHolder here, or the cast fails.
            holder = (ExpandableHolder<P, G>) createViewHolder(validParent, parent);
            groupView = holder.getRootView();
            groupView.setTag(holder);
        } else {
            groupView = convertView;
            holder = (ExpandableHolder<P, G>) groupView.getTag();
        }

        // The header is rebound on every call, with its expanded state, the group and the parent
        // item as its data.
        holder.bindGroup(this, groupPosition, getGroupCount(), isExpanded, (G) group, validParent);
        return groupView;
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
