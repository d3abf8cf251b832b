/*
 * Checks the server certificate against a fixed host given at construction, with the platform
 * default verifier, instead of against the host the connection targeted.
 */
package com.netease.httpdns.http;

import android.text.TextUtils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class TrustHostnameVerifier implements HostnameVerifier {

    private String bizHost;

    public TrustHostnameVerifier(String host) {
        this.bizHost = host;
    }

    @Override
    public boolean equals(Object o) {
        // Two verifiers are equal only when both hosts are non-empty and identical, so a verifier
        // with an empty host is not even equal to itself.
        if (!TextUtils.isEmpty(bizHost)) {
            if (!(o instanceof TrustHostnameVerifier)) {
                return false;
            } else {
                String host = ((TrustHostnameVerifier)o).bizHost;
                if (!TextUtils.isEmpty(host)) {
                    return this.bizHost.equals(host);
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean verify(String host, SSLSession session) {
        // the connection may target an IP, so check the certificate against the expected business host
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(bizHost, session);
    }

}
