package im.yixin.common.web;

/**
 * JS异步调用数据
 * */
public class JsCallData {
    public int callId;
    public String method;
    public String params;
    public JsCallData(int callId, String method, String params) {
        this.callId = callId;
        this.method = method;
        this.params = params;

    }
}
