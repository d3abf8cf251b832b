/*
 * Removes three named JavaScript interfaces from a WebView on API levels 11 to 16, and checks
 * interface names by their prefix.
 */
package im.yixin.common.web;

import android.annotation.TargetApi;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import java.net.MalformedURLException;
import java.net.URL;

public class WebViewCompat {

    private String url;

    @TargetApi(14)
    private static final String getSslErrorUrl (SslError e) {
        return e.getUrl();
    }

    public static final void fixJavascriptInterfaces(WebView webView) {

        // The upper bound is exclusive, so levels below 11 and from 17 up leave the WebView as it
        // is; removeJavascriptInterface exists only from API 11.
        if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT < 17) {
            removeUnsafeJsInterfaces(webView);
        }
    }

    public static final boolean isAllowedInterfaceName(String s) {
        // A null or empty name is allowed. Otherwise any name starting with "accessibility" is
        // refused, which already covers "accessibilityTraversal".
        return TextUtils.isEmpty(s) ||
                !(s.startsWith("accessibility") ||
                s.startsWith("accessibilityTraversal"));
    }

    private static final String getHost2 (String s) {
        try {
            return new URL(s).getHost();
        } catch (MalformedURLException e) {
        }
        
        return null;
    }

    @TargetApi(11)
    private static final void removeUnsafeJsInterfaces(WebView webView) {

        // Any Throwable is printed and swallowed, so the caller never sees an exception, and a
        // failure on one name skips the names after it.
        try {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");

            webView.removeJavascriptInterface("accessibility");

            webView.removeJavascriptInterface("accessibilityTraversal");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void setUrl(WebView view, String url2) {
        url = url2;
    }
}
