/*
 * Holds one asynchronous call from JavaScript: the callback id to answer, the method name and its
 * parameter string.
 */
package im.yixin.common.web;

/**
 * JS异步调用数据
 * */
public class RpcCall {
    public int callbackId;
    public String methodName;
    public String params;
    public RpcCall(int callbackId, String methodName, String params) {
        this.callbackId = callbackId;
        this.methodName = methodName;
        this.params = params;

    }
}
