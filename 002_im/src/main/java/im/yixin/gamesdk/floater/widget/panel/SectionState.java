package im.yixin.gamesdk.floater.widget.panel;

/**
 * Section state reporting: a section tells its parent whether going back is allowed and whether a
 * sub page is open, and the panel shows its back and close buttons from that.
 */
public interface SectionState {

    interface Listener {
        void onStateChanged(boolean allow, boolean warn);
    }

    interface Notifier {
        void notifyStateChanged();
    }
}
