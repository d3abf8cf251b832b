/*
 * Group header item wrapping one Selectable value that is set later through setItem. It reports
 * canChoose as false unless a subclass overrides it.
 */
package im.yixin.common.widget.adapter.expandable;

import im.yixin.common.widget.adapter.Item;

/**
 * ExpandableGroup里通用的选项，组装的是SelectItem的child
 */
public abstract class SelectableItem<T extends Selectable> implements Selectable, Item {
    private T item;

    public void setItem(T item) {
        this.item = item;
    }

    @Override
    public boolean canChoose() {
        return false;
    }

    public T getItem() {
        return item;
    }
}
