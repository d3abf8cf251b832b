/*
 * Inflates one item layout, injects its views into the holder, and binds data to it through
 * onBind. Subclasses supply the layout with getLayoutRes and override onBind. Adapters call
 * bindData2, which stores the data and logs any exception from binding instead of throwing it.
 */
package im.yixin.common.widget.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import im.yixin.common.log.Logger;
import im.yixin.common.util.ViewUtil;

/**
 * Item 视图的持有者, 将 Item 视图相关的视图注入等操作视为内部逻辑.
 * <p/>
 * 子类需要实现 {@link ItemViewHolder#getLayoutRes()}
 */

public abstract class ItemViewHolder<T> {

    protected View rootView;

    protected T data;

    public ItemViewHolder(Context context) {
        this(context, null);
    }

    public ItemViewHolder(Context context, ViewGroup parent) {
        // By default the view is attached only when a parent is given.
        this(context, parent, parent != null);
    }

    public ItemViewHolder(Context context, ViewGroup parent, boolean attachToRoot) {
        // Adapter-backed parents add their children themselves, and AdapterView rejects addView.
        // Such parents are still passed to the inflater so the layout params are resolved, but the
        // view is never attached.
        if (attachToRoot && (parent instanceof AdapterView || parent instanceof RecyclerView))
            attachToRoot = false;

        // getLayoutRes is called from the constructor, before subclass fields are set, so it has
        // to return a value that does not depend on them.
        rootView = ViewUtil.inflateView(context, getLayoutRes(), parent, attachToRoot);
        ViewUtil.injectViews(this, rootView);
    }

    protected abstract int getLayoutRes();

    /**
     * Default is a no-op; subclasses fill their views here.
     */
    public void onBind(int position, int count, T data) {

    }

    public View getRootView() {
        return rootView;
    }

    /**
     * The cast is unchecked; a mismatch surfaces later inside onBind. Any exception there is
     * logged and swallowed, so the row keeps whatever content it had.
     */
    public void bindData2(int position, int count, Object data) {
        try {
            this.data = (T) data;
            onBind(position, count, this.data);
        } catch (Exception e) {
            Logger.error(ItemViewHolder.class, "getView error:", e);
        }
    }

    public T getData(){
        return data;
    }
}
