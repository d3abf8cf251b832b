/*
 * Group header holder fixed to SelectableGroup, so onBindGroup receives that group type; the
 * constructors only forward to ExpandableGroupHolder's inflation variants.
 */
package im.yixin.common.widget.adapter.expandable;

import android.content.Context;
import android.view.ViewGroup;

/**
 * SelectableGroup的GroupView
 */
public abstract class GroupViewHolder<T> extends ExpandableGroupHolder<T, SelectableGroup> {

    public GroupViewHolder(Context context) {
        super(context);
    }

    public GroupViewHolder(Context context, ViewGroup parent) {
        super(context, parent);
    }

    public GroupViewHolder(Context context, ViewGroup parent, boolean attachToRoot) {
        super(context, parent, attachToRoot);
    }
}
