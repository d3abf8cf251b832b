/*
 * Contract for work that can be cancelled and asked whether it has been.
 */
package im.yixin.common.state;

/**
 * Description: 可取消的
 */
public interface Cancellable {

    boolean isCancelled();

    void cancel();
}
