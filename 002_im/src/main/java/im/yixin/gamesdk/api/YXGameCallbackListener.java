package im.yixin.gamesdk.api;

/**
 * The SDK's result channel: code 0 is success, other codes are the failure or event codes.
 */
public interface YXGameCallbackListener<T> {
    void callback(int code, T data);
}
