package com.netease.loginapi.expose.vo;

/**
 * Stand-in for the account-login (URS) SDK: a page address that opens already signed in.
 */
public class WebTicket {

    private final String recommendUrl;

    public WebTicket(String recommendUrl) {
        this.recommendUrl = recommendUrl;
    }

    public String getRecommendUrl() {
        return recommendUrl;
    }
}
