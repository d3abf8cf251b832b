/*
 * Plain holder of uid, token and user name that callers fill and read directly through its public
 * fields.
 */
package im.yixin.gamesdk.base.entity;

/**
 * 登录成功后返回给游戏的用户信息
 */
public class GameUserInfo {

    /**
     * 用户ID，保存至云端后替换为云端返回的ID {@link #replaceUID(String)}
     */
    public String uid;
    /**
     * 登录凭证
     */
    public String token;
    /**
     * 用户名
     */
    public String userName;

    /**
     * Sets uid on this same object and returns it, so the call can be chained.
     */
    public GameUserInfo replaceUID(String uid) {
        this.uid = uid;
        return this;
    }

    @Override
    public String toString() {
        // Prints all three fields in quotes; a null field prints as null.
        return "GameUserInfo{" +
                "uid='" + uid + '\'' +
                ", token='" + token + '\'' +
                ", userName='" + userName + '\'' +
                '}';
    }
}
