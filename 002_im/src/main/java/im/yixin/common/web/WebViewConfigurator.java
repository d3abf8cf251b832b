/*
 * Applies one fixed WebView setup: scripts, DOM storage, wide viewport, app cache in the app's
 * cache directory, zoom, geolocation, databases, mixed content, a user agent extended with SDK
 * version tags, and remote debugging in debug builds. It also offers a way to allow third-party
 * cookies and a version-aware way to run script.
 */
package im.yixin.common.web;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import im.yixin.common.log.DebugUtil;
import im.yixin.gamesdk.api.YXGameConfig;

/**
 * 封装WebView配置代码
 */

public class WebViewConfigurator {
    private static void configureZoom(WebSettings settings) {
        // Both branches enable built-in zoom; on API 11 and up the on-screen zoom buttons are also
        // hidden, leaving pinch zoom only.
        if (Build.VERSION.SDK_INT >= 11) {
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
        } else {
            settings.setBuiltInZoomControls(true);
        }
    }

    public static final void enableThirdPartyCookies(WebView webView) {
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
    }

    /**
     *
     * @param context Context
     * @param settings WebSettings
     */
    public static void configure(Context context, WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // 缓存
        settings.setAppCacheMaxSize(1024*1024*8);
        // The cap set above is 1024 * 1024 * 8 = 8388608 bytes, or 8 MiB.
        settings.setAppCachePath(context.getCacheDir().getPath());
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // 缩放
        settings.setSupportZoom(true);
        configureZoom(settings);

        settings.setGeolocationEnabled(true);
        settings.setDatabaseEnabled(true);

        // 处理UA
        settings.setUserAgentString(buildUserAgent(settings));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // 开启调试
        if (DebugUtil.isDebug() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This setting applies to every WebView in the process and is reached only in debug
            // builds on API 19 and up.
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    public static void evaluate(WebView webView, String spell) {
        if(TextUtils.isEmpty(spell)) {
            return;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 安卓4.4是支持evaluateJavascript的
            webView.evaluateJavascript(spell, null);
        } else {
            // Below API 19 the string goes to loadUrl, which runs it as script only when it is a
            // javascript: URL; on newer versions the evaluation result is discarded through the
            // null callback.
            webView.loadUrl(spell);
        }
    }

    private static String buildUserAgent(WebSettings settings) {
        String date = YXGameConfig.getVersionName();

        String shellConf = "ShellSDK/" + YXGameConfig.getVersionName() + "_" + YXGameConfig.getVersionCode();


        // Appends to whatever agent the settings hold at that moment, for example default plus
        // YXGameSDK/name ShellSDK/name_code CoreSDK tag, so running configure twice on the same
        // settings appends the tags twice.
        return settings.getUserAgentString() + " YXGameSDK/" + date + " " + shellConf + " CoreSDK/15.3.0_49";
    }
}
