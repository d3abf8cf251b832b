/*
 * Holder for group header rows in ExpandableAdapter. bindGroup stores the header as the holder's
 * data, then passes the adapter, position, group count, expanded state and group to onBindGroup,
 * which subclasses override; the default does nothing. Group rows never go through update or bind,
 * so only onBindGroup sees their data.
 */
package im.yixin.common.widget.adapter.expandable;

import android.content.Context;
import android.view.ViewGroup;

import im.yixin.common.log.Logger;
import im.yixin.common.widget.adapter.ViewHolder;

/**
 * ExpandableGroup的抽象ViewHandler
 *
 */
public abstract class ExpandableGroupHolder<Parent, G extends ExpandableGroup> extends ViewHolder<Parent> {

    public ExpandableGroupHolder(Context context) {
        super(context);
    }

    public ExpandableGroupHolder(Context context, ViewGroup parent) {
        super(context, parent);
    }

    public ExpandableGroupHolder(Context context, ViewGroup parent, boolean attachToRoot) {
        super(context, parent, attachToRoot);
    }

    @SuppressWarnings("unchecked")
    public void bindGroup(
            ExpandableAdapter adapter, int groupPosition, int groupCount, boolean isExpanded, G group, Object data) {
        // As in ViewHolder.update, exceptions from onBindGroup are logged under ViewHolder's tag
        // and swallowed.
        try {
            this.data = (Parent) data;
            onBindGroup(adapter, groupPosition, groupCount, isExpanded, group, this.data);
        } catch (Exception e) {
            Logger.error(ViewHolder.class, "getView error:", e);
        }
    }

    /**
     * @param groupPosition 同{@link android.widget.ExpandableListAdapter#getGroupView(int, boolean, android.view.View, android.view.ViewGroup)}
     * @param isExpanded 同{@link android.widget.ExpandableListAdapter#getGroupView(int, boolean, android.view.View, android.view.ViewGroup)}
     */
    public void onBindGroup(
            ExpandableAdapter adapter, int groupPosition, int groupCount, boolean isExpanded,
            G group, Parent data) {
    }
}
