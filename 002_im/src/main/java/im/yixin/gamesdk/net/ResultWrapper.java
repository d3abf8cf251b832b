/*
 * Holds one HTTP result's code, message and data. Each setter returns this so calls can chain, and
 * GsonResultParser builds it from the response JSON with T as the data type.
 */
package im.yixin.gamesdk.net;

/**
 * http请求结果
 */
public class ResultWrapper<T> {
    int code;
    String message;
    T data;

    public int getCode() {
        return code;
    }

    public ResultWrapper<T> setCode(int code) {
        this.code = code;
        return this;
    }

    public ResultWrapper<T> setData(T data) {
        this.data = data;
        return this;
    }

    public ResultWrapper<T> setMessage(String message) {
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
