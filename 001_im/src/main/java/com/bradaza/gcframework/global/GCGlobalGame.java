/*
 * Keeps the game side of the session in one process-wide instance: the login flag, the account's
 * channel and the role fields last reported. Each field is a plain getter and setter pair with no
 * checks, and the class has no reset, so a value stays as last set until something overwrites it.
 * Readers get the defaults (false, null, 0) until the first report.
 */
package com.bradaza.gcframework.global;

/**
 * The game side of the session: whether an account is logged in, its channel, and the role the
 * game last reported (GCGameUserController).
 */
public class GCGlobalGame {
    /**
     * Created lazily by getInstance; because that method is synchronized, two threads calling it
     * at once still get the same instance.
     */
    private static GCGlobalGame instance;

    /**
     * False until a login sets it; read back through getIsLogin.
     */
    private boolean isLogin = false;
    private String channelName;
    private String roleId;
    private String roleName;
    /**
     * Both levels stay 0 until a role report sets them.
     */
    private int userLevel;
    private int vipLevel;
    private String gameServerId;
    private String gameServerName;
    /**
     * Balance and roleCTime are kept as the strings handed over; nothing here parses them.
     */
    private String balance;
    private String partyName;
    private String roleCTime;

    public static synchronized GCGlobalGame getInstance() {
        if (instance == null) {
            instance = new GCGlobalGame();
        }
        return instance;
    }

    public boolean getIsLogin() {
        return isLogin;
    }

    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }

    public String getGameServerName() {
        return gameServerName;
    }

    public void setGameServerName(String gameServerName) {
        this.gameServerName = gameServerName;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getRoleCTime() {
        return roleCTime;
    }

    public void setRoleCTime(String roleCTime) {
        this.roleCTime = roleCTime;
    }
}
