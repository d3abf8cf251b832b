/*
 * Routes URL strings to handlers keyed by a string prefix and falls back to an in-app web view for
 * http and https. A lazily built singleton registers the two default handlers on first access.
 * dispatch checks each key against the start of the URL and stops at the first handler that
 * accepts it. The outyxgamesdk and inFullScreen query parameters set the out flag handed to
 * UrlLauncher and decide whether a page counts as full screen.
 */
package im.yixin.common.localaction;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import im.yixin.common.web.UrlLauncher;
import im.yixin.util.YXLog;

import java.util.HashMap;
import java.util.Map;

public class UrlDispatcher {
    private static final String SDK_QUERY_KEY = "outyxgamesdk";
    private static final String FULL_SCREEN_KEY = "inFullScreen";

    private static UrlDispatcher instance;

    /**
     * Keyed by prefix, so registering the same prefix again replaces the earlier handler. HashMap
     * gives no order, so when two prefixes both match a URL, which handler is tried first is not
     * fixed.
     */
    private Map<String, UrlHandler> handlers;

    private UrlDispatcher() {
        handlers = new HashMap<>();
    }

    public static UrlDispatcher getInstance() {
        if (instance == null) {
            instance = new UrlDispatcher();
            // Defaults are registered right after construction, so a caller of getInstance never
            // sees an empty table.
            instance.registerDefaults();
        }

        return instance;
    }

    private void registerDefaults() {
        new LocalActionHandler().register();
        new SdkUrlHandler().register();
    }

    public void register(String[] schemes, UrlHandler handler) {
        for (String scheme : schemes) {
            // Empty prefixes are skipped, since every URL starts with an empty string and would
            // match one.
            if (!TextUtils.isEmpty(scheme)) {
                handlers.put(scheme, handler);
            }
        }
    }

    public boolean dispatch(Context context, String url) {
        YXLog.d(UrlDispatcher.class, "dispatch url : " + url);
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Uri uri = Uri.parse(url);
        if (uri == null || !uri.isHierarchical()) {
            return false;
        }
        // A relative URL has no scheme, and the fallback below lowercases the scheme, so relative
        // URLs are rejected here.
        if (!uri.isAbsolute()) {
            return false;
        }
        String outstr = uri.getQueryParameter(SDK_QUERY_KEY);
        boolean out = true;
        if (!TextUtils.isEmpty(outstr)) {
            // The flag is inverted. "?outyxgamesdk=true" gives out = false, any other non-empty
            // value gives true, and a missing parameter keeps the default of true.
            out = !Boolean.parseBoolean(outstr);
        }

        boolean handled = false;
        for (String scheme : handlers.keySet()) {
            if (url.startsWith(scheme)) {
                UrlHandler urlHandler = handlers.get(scheme);
                if (urlHandler.handle(context, scheme, uri, out)) {
                    handled = true;
                    break;
                }
            }
        }
        if (!handled) {
            String scheme = uri.getScheme().toLowerCase();
            if (scheme.equals("http") || scheme.equals("https")) {
                UrlLauncher.openUrlInApp(context, url, out);
                handled = true;
            }
        }
        return handled;
    }

    public boolean isFullScreen(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Uri uri = Uri.parse(url);
        if (uri == null || !uri.isHierarchical()) {
            return false;
        }
        if (!uri.isAbsolute()) {
            return false;
        }
        String outstr = uri.getQueryParameter(SDK_QUERY_KEY);
        boolean outSdk = false;
        if (!TextUtils.isEmpty(outstr)) {
            outSdk = Boolean.parseBoolean(outstr);
        }
        // outyxgamesdk=true alone makes the page full screen, whatever inFullScreen says.
        if (outSdk) {
            return true;
        }

        String fullstr = uri.getQueryParameter(FULL_SCREEN_KEY);
        boolean full = false;
        if (!TextUtils.isEmpty(fullstr)) {
            full = Boolean.parseBoolean(fullstr);
        }
        return full;
    }

    public boolean openWebUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Uri uri = Uri.parse(url);
        if (uri == null || !uri.isHierarchical()) {
            return false;
        }
        if (!uri.isAbsolute()) {
            return false;
        }
        String outstr = uri.getQueryParameter(SDK_QUERY_KEY);
        boolean out = true;
        if (!TextUtils.isEmpty(outstr)) {
            out = !Boolean.parseBoolean(outstr);
        }
        String fullstr = uri.getQueryParameter(FULL_SCREEN_KEY);
        boolean full = false;
        if (!TextUtils.isEmpty(fullstr)) {
            full = Boolean.parseBoolean(fullstr);
        }

        boolean handled = false;

        if (full || !out) {
            String scheme = uri.getScheme().toLowerCase();
            if (scheme.equals("http") || scheme.equals("https")) {
                UrlLauncher.openUrlInApp(context, url, out);
                handled = true;
            }
        }

        return handled;
    }
}
