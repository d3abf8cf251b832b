package com.dralato.release.net;

import java.util.Map;

/** Stand-in for the release SDK's server request: address, method, fields, and who gets the answer. */
public abstract class Request {
    private IHttpResponse response;

    public void setResponse(IHttpResponse response) {
        this.response = response;
    }

    public IHttpResponse getResponse() {
        return response;
    }

    public abstract String getUrl();

    public abstract HttpEngine.Method getMethod();

    public abstract Map<String, String> getParams();
}
