/*
 * Shares cookies between OkHttp requests and the WebView CookieManager. Before sending, it looks
 * up the WebView cookie for the request address and, if there is one, adds it as a Cookie header.
 * After the response arrives, each Set-Cookie value is stored back in CookieManager under the
 * response address. Failures while reading or storing cookies are only printed, while a failed
 * send is retried once with the unchanged request.
 */
package com.netease.epay.sdk.base.network;

import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.ab;
import okhttp3.u;
import okhttp3.z;

/**
 * 在网络请求与WebView的CookieManager之间同步cookie
 */
public class CookieInterceptor implements u {

    @Override
    public ab intercept(u.a chain) throws IOException {
        String cookie = null;
        try {
            CookieManager manager = CookieManager.getInstance();
            // The sync manager is started and stopped around the read; if anything here throws,
            // cookie stays null and the request goes out unchanged.
            CookieSyncManager.getInstance().startSync();
            cookie = manager.getCookie(chain.a().a().i());
            CookieSyncManager.getInstance().stopSync();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ab okRes = null;
        try {
            z request;
            if (TextUtils.isEmpty(cookie)) {
                request = chain.a();
            } else {
                z.a builder = chain.a().f();
                builder.b("Cookie", cookie);
                request = builder.d();
            }
            okRes = chain.a(request);
            // cacheCookie catches its own exceptions, so a storage failure never triggers the
            // retry below.
            cacheCookie(okRes);
        } catch (Exception e) {
            e.printStackTrace();
            // 若已响应则继续；否则用原请求重试一次，仍失败则抛出IOException
            if (okRes == null) {
                try {
                    okRes = chain.a(chain.a());
                } catch (Exception e1) {
                    e1.printStackTrace();
                    throw new IOException("CookieInterceptor line 53 ",e1);
                }
            }
        }
        return okRes;
    }

    private void cacheCookie(ab okRes) {
        try {
            // Does nothing when the header map or its Set-Cookie list is missing; otherwise every
            // value is stored under the same address.
            Map<String, List<String>> headersMap = okRes.g().d();
            String url = okRes.a().a().i();
            if (headersMap != null) {
                List<String> cookies = headersMap.get("Set-Cookie");
                if (cookies != null) {
                    CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieSyncManager.startSync();
                    for (String cookie : cookies) {
                        cookieManager.setCookie(url, cookie);
                    }
                    cookieSyncManager.stopSync();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
