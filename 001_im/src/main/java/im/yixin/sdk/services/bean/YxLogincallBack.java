/*
 * Login result passed to onLoginSuccess and onSwitchAccountSuccess. The fields are public, and
 * four of them also have setters, so it can be built in one call or filled in step by step.
 */
package im.yixin.sdk.services.bean;

/**
 * 登录成功后回调给游戏的用户信息。
 */
public class YxLogincallBack {

    public String userId;
    public String userName;
    public String token;
    /**
     * 是否已实名认证
     */
    public boolean isAuthenticated;
    public String birthday;
    public int age;

    /**
     * Leaves isAuthenticated false and age 0 until they are set directly, since those two fields
     * have no setters.
     */
    public YxLogincallBack() {
    }

    public YxLogincallBack(String userId, String userName, String token, boolean isAuthenticated, String birthday, int age) {
        this.userId = userId;
        this.userName = userName;
        this.token = token;
        this.isAuthenticated = isAuthenticated;
        this.birthday = birthday;
        this.age = age;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
