/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package im.yixin.gamesdk.exception;

/**
 * 回调被重复设置时抛出
 */
public class YXSetDuplicateException extends RuntimeException {

    public YXSetDuplicateException(String message) {
        super(message);
    }
}
