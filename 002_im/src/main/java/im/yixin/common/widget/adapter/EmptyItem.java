/*
 * Item with no content that only reports the empty view type.
 */
package im.yixin.common.widget.adapter;

public class EmptyItem implements Item {
    @Override
    public int getViewType() {
        return ViewTypes.VIEW_TYPE_EMPTY;
    }
}
