/*
 * One saved login, an account name and its password, as read back by UserDao.findAll.
 */
package im.yixin.sdk.services.bean;

/**
 * 一条登录历史：账号和密码。
 */
public class LoginHistoryBean {

    private String username;
    private String userpwd;

    public LoginHistoryBean(String username, String userpwd) {
        this.username = username;
        this.userpwd = userpwd;
    }

    public String getUsername() {
        return username;
    }

    public String getUserpwd() {
        return userpwd;
    }
}
