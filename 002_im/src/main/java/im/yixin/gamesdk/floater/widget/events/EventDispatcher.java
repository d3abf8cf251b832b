/*
 * Broadcasts string signals to registered listeners in the order they were added. Adding, removing
 * and dispatching all lock the same list, so a change from another thread waits until a dispatch
 * finishes.
 */
package im.yixin.gamesdk.floater.widget.events;

import java.util.ArrayList;

public class EventDispatcher {

    private final ArrayList<EventListener> listeners = new ArrayList<EventListener>();

    public void addListener(EventListener listener) {
        // Null is ignored. Adding the same listener twice makes it receive each signal twice, and
        // one removeListener call drops only one copy.
        if (listener == null) return;
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void dispatch(String signal) {
        synchronized (listeners) {
            for (EventListener listener : listeners) {
                listener.onEvent(signal);
            }
        }
    }

    public void removeListener(EventListener listener) {
        if (listener == null) return;
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public interface EventListener {

        void onEvent(String str);
    }
}
