package com.dralato.release.model;

/**
 * Stand-in for the release SDK's logged-in user: the platform fills id and userName, the SDK's token step
 * (platform.TokenListener) the game's session id and the platform id.
 */
public class UserInfoModel {
    public String id;
    public String userName;
    public String udtoken;
    public String sessionId;
    public String pid;
}
