/*
 * Contract for items that report whether they are selected and enabled.
 */
package im.yixin.common.state;

/**
 * Description: 可选择的
 */
public interface Selectable {

    boolean isSelected();

    boolean isEnabled();
}
