package im.yixin.common.widget.adapter.expandable;

import android.content.Context;

/**
 * 分组行的 Holder, 以 onBindChild 绑定分组的 Parent
 */
public abstract class ExpandableChildHolder<G extends ExpandableGroup, T> extends ExpandableHolder<T, G> {

    public ExpandableChildHolder(Context context) {
        super(context);
    }

    /**
     * Passes the group row on to onBindChild: the group count as indexChild and isExpanded as
     * isLastChild.
     */
    @Override
    public void onBindGroup(ExpandableItemAdapter adapter, int position, int count, boolean isExpanded, G holder, T data) {
        onBindChild(adapter, position, count, isExpanded, holder, data);
    }

    public void onBindChild(ExpandableItemAdapter adapter, int indexGroup, int indexChild, boolean isLastChild, G parent, T item) {
    }
}
