package com.dralato.release.net;

import com.dralato.release.api.Url;

import java.util.Map;

/**
 * Stand-in for the release SDK's role report: the role (created, entering the game, level up) of the logged-in user
 * goes to the release platform's server (role/report) with the release app, the platform, the user and its session.
 */
public class RoleReport extends StringRequest {
    private final Map<String, String> params;

    public RoleReport(Map<String, String> params, IHttpResponse response) {
        this.params = params;
        setResponse(response);
    }

    @Override
    public String getUrl() {
        return Url.BASE_URL + "role/report";
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
