/*
 * Interface for an item that reports whether it can be chosen.
 */
package im.yixin.common.widget.adapter.expandable;

/**
 * item的可选接口
 * 如果{@link Selectable#canChoose()}返回true，则可以被选中
 *
 */
public interface Selectable {
    boolean canChoose();
}
