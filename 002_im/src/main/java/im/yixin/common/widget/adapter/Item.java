/*
 * List entry that reports its view type; the built-in types use negative codes.
 */
package im.yixin.common.widget.adapter;

public interface Item extends ViewTypeItem {

    int getViewType();

    interface ViewTypes {
        int VIEW_TYPE_EMPTY = -1;
        int VIEW_TYPE_KEY_VALUE = -2;
    }
}
