/*
 * Holds the four strings of one stored account, with setters that fill it field by field. The row
 * id comes from GCDbBaseBean, so this class adds no id of its own.
 */
package com.bradaza.gcframework.bean.db;

/**
 * The last bound framework account, restored at the next login.
 */
public class GCDbUserBean extends GCDbBaseBean {
    /**
     * All four fields are plain strings and may be null until set.
     */
    private String accountType;
    private String gcOpenId;
    private String username;
    private String gcToken;

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getGcOpenId() {
        return gcOpenId;
    }

    public void setGcOpenId(String gcOpenId) {
        this.gcOpenId = gcOpenId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getGcToken() {
        return gcToken;
    }

    public void setGcToken(String gcToken) {
        this.gcToken = gcToken;
    }
}
