/*
 * Keeps a list of string-event listeners and sends each message to all of them. Adding, removing
 * and notifying all lock the same list, so the list never changes during a broadcast.
 */
package im.yixin.gamesdk.floater.widget.listener;

import java.util.ArrayList;

public class ListenerRegistry {

    public interface MessageListener {
        void onEvent(String message);
    }

    private final ArrayList<MessageListener> listeners = new ArrayList<MessageListener>();

    public void addListener(MessageListener listener) {
        if (listener == null) return;
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Callbacks run on the calling thread while the lock is held, in the order they were added; a
     * listener added twice is called twice.
     */
    public void notifyListeners(String message) {
        synchronized (listeners) {
            for (MessageListener listener : listeners) {
                listener.onEvent(message);
            }
        }
    }

    public void removeListener(MessageListener listener) {
        if (listener == null) return;
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
}
