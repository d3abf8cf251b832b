package im.yixin.open.sdk.api;

/**
 * Stand-in (YX open SDK): receives what the YX app sent back, a request or a response.
 */
public interface IYXAPICallbackEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
