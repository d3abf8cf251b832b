/*
 * Adapter contract: supply a context, replace the item list, and build a holder for an item.
 */
package im.yixin.common.widget.adapter;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

public interface HolderAdapter<T> {
    Context getContext();

    void setItems(List<T> items);

    ViewHolder createHolder(Item item, ViewGroup parent);

}
