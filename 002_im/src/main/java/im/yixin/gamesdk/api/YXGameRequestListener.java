package im.yixin.gamesdk.api;

/**
 * A callback that is also told, on the main thread, just before its request is sent.
 */
public interface YXGameRequestListener<T> extends YXGameCallbackListener<T> {
    void onPreRequest();
}
