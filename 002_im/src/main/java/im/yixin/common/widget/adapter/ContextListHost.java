/*
 * An adapter's contract: it supplies its Context, takes the element list, and builds an
 * ItemViewHolder for an element.
 */
package im.yixin.common.widget.adapter;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

/**
 * 持有 Context 与元素列表、为元素创建 ItemViewHolder 的 Adapter
 */
public interface ContextListHost<T> {
    Context getContext();

    void setItems(List<T> items);

    ItemViewHolder createViewHolder(ViewTypeItem item, ViewGroup parent);
}
