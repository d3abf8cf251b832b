/*
 * Base for view holders. The constructor inflates the subclass's layout, optionally against a
 * parent, then has ViewUtil inject views into the holder before any data arrives. Callers pass
 * each row's data to update, which stores it and hands it to bind for subclasses to override.
 * Inflation runs inside this superclass constructor, so getLayoutId runs before subclass field
 * initializers and must not depend on them.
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
 * 实现控制容器的视图填充
 *
 * 1.内部自动实现字段注解<b>{@link im.yixin.common.widget.BindView}</b>的自动填充
 *
 */
public abstract class ViewHolder<T> {

    protected T data;
    protected View root;

    public ViewHolder(Context context) {
        this(context, null);
    }

    public ViewHolder(Context context, ViewGroup parent) {
        this(context, parent, parent != null);
    }

    /**
     * 已知layoutParam情况下的构造器
     *
     */
    public ViewHolder(Context context, ViewGroup parent, boolean attachToRoot) {
        // AdapterView and RecyclerView add their own children, so the row is inflated against them
        // for layout params but left unattached.
        if (attachToRoot && (parent instanceof AdapterView || parent instanceof RecyclerView)) {
            attachToRoot = false;
        }
        this.root = ViewUtil.inflateView(context, getLayoutId(), parent, attachToRoot);
        ViewUtil.inject(this, root);
    }

    /**
     * 获取布局ID
     *
     */
    protected abstract int getLayoutId();

    /**
     * 绑定数据源
     *
     * @param position 同{@link #update(int, int, Object)}
     * @param count 同{@link #update(int, int, Object)}
     */
    public void bind(int position, int count, T data) {}

    public View getRoot() {
        return root;
    }

    @SuppressWarnings("unchecked")
    public void update(int position, int count, Object data) {
        // Any exception from bind is logged and swallowed, so one failing row does not abort the
        // list.
        try {
            this.data = (T) data;
            bind(position, count, this.data);
        } catch (Exception e) {
            Logger.error(ViewHolder.class, "getView error:", e);
        }
    }

    public T getData() {
        return data;
    }
}
