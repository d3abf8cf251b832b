/*
 * Error code and message for onLoginFailed, fixed at construction, with no getters.
 */
package im.yixin.sdk.services.bean;

/**
 * 登录失败回调给游戏的错误码和信息。
 */
public class YxLoginErrorMsg {

    private int code;
    private String msg;

    public YxLoginErrorMsg(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
