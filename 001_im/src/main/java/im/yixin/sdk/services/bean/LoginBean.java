package im.yixin.sdk.services.bean;

/**
 * 登录、注册的返回。
 */
public class LoginBean {

    private String code;
    private String msg;
    private LoginData data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public LoginData getData() {
        return data;
    }
}
