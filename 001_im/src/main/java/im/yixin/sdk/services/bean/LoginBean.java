package im.yixin.sdk.services.bean;

/**
 * 登录、注册的返回。
 */
public class LoginBean extends BaseBean<LoginData> {
}
