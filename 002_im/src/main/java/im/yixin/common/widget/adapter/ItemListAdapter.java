/*
 * Backs a ListView in which each row's view comes from one ItemViewHolder. The holder is made by
 * createViewHolder and stored in the row's tag, so recycled rows reuse it. The holder is then
 * rebound with bindData2 on every getView. Items come from the constructor or setItems, and a null
 * list counts as empty.
 */
package im.yixin.common.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 用于 ListView 的 Adapter, Item 持有单一 ItemViewHolder.
 */
public abstract class ItemListAdapter<T extends ViewTypeItem> extends BaseAdapter implements ContextListHost<T> {
    private Context context;
    private List<T> items;

    public ItemListAdapter(Context context) {
        this.context = context;
    }

    public ItemListAdapter(Context context, List<T> itemList) {
        this.items = itemList;
        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }

    public T getItemAt(int position) {
        // Any out-of-range position returns null instead of throwing, including every position
        // when the list is null.
        if (position < 0 || position >= getCount())
            return null;
        return items.get(position);
    }

    /**
     * 设置元素列表, 并自动触发 notifyDataSetChanged
     *
     * @param list 新元素列表
     */
    @Override
    public void setItems(List<T> list) {
        // The list is stored as given, so later outside changes to it show up after the next
        // notify.
        this.items = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they do not follow an item that moves.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The row type is taken from the item itself through ViewTypeItem.
        return getItemAt(position).getViewType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItemAt(position);

        ItemViewHolder holder;
        View itemView;
        // A new row gets its holder from createViewHolder, and the holder is kept in the view's
        // tag for reuse.
        if (convertView == null) {
            holder = createViewHolder(item, parent);
            itemView = holder.getRootView();
            itemView.setTag(holder);
        } else {
            itemView = convertView;
            holder = (ItemViewHolder) itemView.getTag();
        }

        // The total count is passed along so a holder can style first or last rows.
        holder.bindData2(position, getCount(), item);
        return itemView;
    }

}
