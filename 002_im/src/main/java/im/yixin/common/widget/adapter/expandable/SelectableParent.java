/*
 * Gets and sets the single child chosen within a group.
 */
package im.yixin.common.widget.adapter.expandable;

/**
 * ExpandableGroup里通用的选项，持有被选中的child
 */
public interface SelectableParent<T> {

    T getChosenChild();

    void setChosenChild(T child);
}
