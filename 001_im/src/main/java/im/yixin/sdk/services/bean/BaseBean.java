/*
 * Generic reply envelope; subclasses fix T to their own payload type, and the fields have getters
 * only.
 */
package im.yixin.sdk.services.bean;

/**
 * 渠道服务器的回复：code（"1" 为成功）、msg 和 data。
 */
public class BaseBean<T> {

    private String code;
    private String msg;
    private T data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
