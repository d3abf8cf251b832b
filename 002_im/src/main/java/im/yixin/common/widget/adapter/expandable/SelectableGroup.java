/*
 * Adds single choice to an ExpandableGroup. The optional ChoiceSelection serves as the child
 * adapter and supplies a default index, which is chosen during construction. choose records the
 * index and checks whether the child can be chosen. If it can, choose notifies the adapter and the
 * parent, and the parent then holds the chosen child.
 */
package im.yixin.common.widget.adapter.expandable;

import im.yixin.common.widget.adapter.ViewTypeItem;
import im.yixin.util.YXLog;

/**
 * 可选的 Item 组的基础模型.
 */
public class SelectableGroup<G extends SelectableParent<T> & ViewTypeItem, T extends AdapterData & ViewTypeItem> extends ExpandableGroup<G, T> {

    /** 已选择的选项索引 */
    private Integer selectedIndex;

    public SelectableGroup(int groupId, G parent) {
        this(groupId, parent, null);
    }

    public SelectableGroup(int groupId, G parent, ChoiceSelection<T> helper) {
        // The helper doubles as the child adapter, so without it the group has no children.
        super(groupId, parent, helper);
        if (helper != null) {
            // Picks the default index at construction, so the parent holds a chosen child before
            // any click.
            choose(helper.getDefaultIndex());
        }
    }

    public Integer getSelectedIndex() {
        return selectedIndex;
    }

    public boolean choose(Integer childIndex) {
        // The index is recorded before any check, so it changes even when no adapter exists or the
        // child refuses.
        this.selectedIndex = childIndex;

        if (childAdapter == null)
            return false;

        T child = childAdapter.getItemAt(childIndex);
        boolean canChoose = child.canChoose();
        YXLog.d(SelectableGroup.class, "chosen canChoose:" + canChoose);
        // Only a child that allows it is passed to the adapter's onChosen and stored in the
        // parent.
        if (child.canChoose()) {
            if (childAdapter instanceof ChoiceSelection) {
                ((ChoiceSelection) childAdapter).onChosen(childIndex);
            }
            ((SelectableParent) parent).setChosenChild(child);
            return true;
        }
        return false;
    }

    /** 返回已选择的 child */
    public T getSelectedChild() {
        // Read back from the parent, so it reflects the last accepted choice, which may differ
        // from selectedIndex.
        return (T) ((SelectableParent) parent).getChosenChild();
    }
}
