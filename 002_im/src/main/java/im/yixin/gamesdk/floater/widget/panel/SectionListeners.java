/*
 * Groups two section callbacks: one for a plain update, and one for key interception and
 * back-navigation state.
 */
package im.yixin.gamesdk.floater.widget.panel;

/**
 * 区间监听器的集合类
 */
class SectionListeners {

    public interface UpdateListener {
        void onUpdate();
    }

    public interface StateListener {
        void onStateChanged(boolean keyInterceptable, boolean canGoBack);
    }

}
