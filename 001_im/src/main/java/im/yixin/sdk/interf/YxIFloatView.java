/*
 * Operations on the SDK's floating view: show, hide, remove, open the user center.
 */
package im.yixin.sdk.interf;

/**
 * 悬浮框。
 */
public interface YxIFloatView {

    void hideIdentify();

    void openUCenter();

    void removeFloat();

    void showFloat();

    void hideFloat();
}
