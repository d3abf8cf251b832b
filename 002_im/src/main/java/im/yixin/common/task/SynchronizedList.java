/*
 * A lock-guarded list of distinct, non-null items, synchronized on the list itself. add ignores
 * null and duplicates by equals, remove ignores null and absent items, and getItems hands out a
 * copy.
 */
package im.yixin.common.task;

import java.util.ArrayList;
import java.util.List;

/**
 * 同步列表
 */
public abstract class SynchronizedList<T> {

    protected final ArrayList<T> items = new ArrayList<>();

    protected List<T> snapshot(boolean frozen) {
        if (frozen){
            synchronized (items) {
                return new ArrayList<>(items);
            }
        } else {
            // An unfrozen snapshot is the live list, so callers must synchronize on items while
            // they read it.
            return items;
        }
    }

    public void clear() {
        synchronized (items) {
            items.clear();
        }
    }

    public void add(T item) {
        if (item == null) {
            return;
        }

        synchronized (items) {
            if (items.contains(item)) {
                return;
            }

            items.add(item);
        }
    }

    protected List<T> getItems() {
        return snapshot(true);
    }

    public void remove(T item) {
        if (item == null) {
            return;
        }

        synchronized (items) {
            int index = items.indexOf(item);
            if (index == -1) {
                return;
            }

            items.remove(index);
        }
    }
}
