/*
 * Payment failure code and message given to onPayFaildCallback; here the code is a string, not an
 * int as in YxLoginErrorMsg.
 */
package im.yixin.sdk.services.bean;

/**
 * 支付失败回调给游戏的错误码和信息。
 */
public class YxPayFaildInfo {

    private String code;
    private String msg;

    public YxPayFaildInfo(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
