package im.yixin.common.widget.adapter.expandable;

/**
 * 可被选中的 child 数据, 见 {@link Selectable#canChoose()}
 */
public interface AdapterData extends Selectable {
}
