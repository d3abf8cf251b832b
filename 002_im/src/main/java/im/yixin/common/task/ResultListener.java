/*
 * Callback receiving a task key, an integer result code and a typed value.
 */
package im.yixin.common.task;

/**
 * Description: 结果监听器
 */
public interface ResultListener<T> {
    void onResult(String key, int code, T value);
}
