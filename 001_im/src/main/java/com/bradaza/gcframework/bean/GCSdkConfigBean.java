package com.bradaza.gcframework.bean;

/**
 * The SDK config the framework server gives the game at init.
 */
public class GCSdkConfigBean {
    private String enableLogin;
    private String loginDisableMsg;
    private String isOfficial;
    /** "1" when the game's sharing is on. */
    private String shareStatus;

    public String getEnableLogin() {
        return enableLogin;
    }

    public String getLoginDisableMsg() {
        return loginDisableMsg;
    }

    public String getIsOfficial() {
        return isOfficial;
    }

    public String getShareStatus() {
        return shareStatus;
    }
}
