package im.yixin.common.widget.adapter;

/**
 * 列表元素, 以 view type 区分行的布局
 */
public interface ViewTypeItem {

    int getViewType();
}
