/*
 * Callback contract notified when a component starts, stops and is released.
 */
package im.yixin.callback;

public interface LifecycleCallback {
    void onStart();
    void onStop();
    void onRelease();
}
