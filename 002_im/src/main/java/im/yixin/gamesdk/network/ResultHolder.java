package im.yixin.gamesdk.network;

/**
 * http请求结果
 */
public class ResultHolder<T> {
    int code;
    String message;
    T data;

    public int getCode() {
        return code;
    }

    public ResultHolder<T> setCode(int code) {
        this.code = code;
        return this;
    }

    public ResultHolder<T> setData(T data) {
        this.data = data;
        return this;
    }

    public ResultHolder<T> setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
