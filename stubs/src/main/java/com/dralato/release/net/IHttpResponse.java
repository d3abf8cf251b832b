package com.dralato.release.net;

/** Stand-in for the release SDK's answer handler: the reply body, or why there is none. Called on the main thread. */
public interface IHttpResponse {
    void onResponse(String body);

    void requestError(String error);
}
