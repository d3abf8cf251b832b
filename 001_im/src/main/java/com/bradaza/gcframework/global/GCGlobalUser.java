/*
 * Keeps the framework account from the bind reply in one process-wide instance: its type, openid,
 * name, token, age and the server's extra JSON. Each field is set on its own through a plain
 * setter and stays until overwritten.
 */
package com.bradaza.gcframework.global;

import com.google.gson.JsonObject;

/**
 * The framework account bound to the channel login: its type (channel), openid, name, token, age
 * and the server's extra data.
 */
public class GCGlobalUser {
    /**
     * Made lazily by the synchronized getInstance, so every caller shares this one object.
     */
    private static GCGlobalUser instance;

    private String accountType;
    private String gcOpenid;
    private String gcUserName;
    private String gcToken;
    private int age;
    /**
     * The setter stores the JsonObject reference it is given; it stays null until set.
     */
    private JsonObject extra;

    public static synchronized GCGlobalUser getInstance() {
        if (instance == null) {
            instance = new GCGlobalUser();
        }
        return instance;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getGcOpenid() {
        return gcOpenid;
    }

    public void setGcOpenid(String gcOpenid) {
        this.gcOpenid = gcOpenid;
    }

    public String getGcUserName() {
        return gcUserName;
    }

    public void setGcUserName(String gcUserName) {
        this.gcUserName = gcUserName;
    }

    public String getGcToken() {
        return gcToken;
    }

    public void setGcToken(String gcToken) {
        this.gcToken = gcToken;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public JsonObject getExtra() {
        return extra;
    }

    public void setExtra(JsonObject extra) {
        this.extra = extra;
    }
}
