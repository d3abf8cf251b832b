/*
 * Extends ItemViewHolder for group rows. bindGroup also hands over the adapter, the expanded state
 * and the group, so a header can show, for example, an expand indicator or a chosen value.
 */
package im.yixin.common.widget.adapter.expandable;

import android.content.Context;
import android.view.ViewGroup;

import im.yixin.common.log.Logger;
import im.yixin.common.widget.adapter.ItemViewHolder;

/**
 * 与 {@link ExpandableGroup} 绑定使用, 绑定 Parent 与 Group
 */
public abstract class ExpandableHolder<T, G extends ExpandableGroup> extends ItemViewHolder<T> {

    public ExpandableHolder(Context context) {
        super(context);
    }

    public ExpandableHolder(Context context, ViewGroup parent) {
        super(context, parent);
    }

    public ExpandableHolder(Context context, ViewGroup parent, boolean attachToRoot) {
        super(context, parent, attachToRoot);
    }

    /**
     * Works like bindData2. Exceptions from the cast or from onBindGroup are logged under the
     * ItemViewHolder tag and not rethrown.
     */
    public void bindGroup(ExpandableItemAdapter adapter, int position, int count, boolean isExpanded, G holder, Object data) {
        try {
            this.data = (T) data;
            onBindGroup(adapter, position, count, isExpanded, holder, this.data);
        } catch (Exception e) {
            Logger.error(ItemViewHolder.class, "getView error:", e);
        }
    }

    /**
     * Default is a no-op; subclasses override it to draw the group header.
     */
    public void onBindGroup(ExpandableItemAdapter adapter, int position, int count, boolean isExpanded, G holder, T data) {

    }
}
