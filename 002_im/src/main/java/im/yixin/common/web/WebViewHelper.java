/*
 * Static WebView helpers remove three named JavaScript interfaces on API levels 11 through 16,
 * check bridge names against the accessibility prefix, and read the host from a URL string; an
 * instance keeps the URL last given to setUrl.
 */
package im.yixin.common.web;

import android.annotation.TargetApi;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import java.net.MalformedURLException;
import java.net.URL;

public class WebViewHelper {

    private String url;

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static final String getSslErrorUrl(SslError error) {
        return error.getUrl();
    }

    public static final void removeJsInterfacesIfNeeded(WebView webView) {
        // Runs from Honeycomb up to but not including Jelly Bean MR1, that is API levels 11 to 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            removeJsInterfaces(webView);
        }
    }

    public static final boolean isNotAccessibilityName(String name) {
        // Null or empty names pass; any name starting with "accessibility", including
        // "accessibilityTraversal", gives false.
        return TextUtils.isEmpty(name)
                || (!name.startsWith("accessibility")
                && !name.startsWith("accessibilityTraversal"));
    }

    private static final String getUrlHost(String urlString) {
        // Stays null when the string is not a well-formed URL.
        String host = null;
        try {
            URL url = new URL(urlString);
            host = url.getHost();
        } catch (MalformedURLException ignored) {
        }
        return host;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static final void removeJsInterfaces(WebView webView) {
        try {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void setUrl(WebView view, String url) {
        this.url = url;
    }
}
