/*
 * Routes URL strings through one shared map from prefix key to UriHandler. The map is filled with
 * the default handlers when the singleton is first requested and can be extended through
 * registerHandler. dispatch parses the URL and reads the outyxgamesdk flag to choose between
 * opening inside the SDK and opening externally. It offers the URL to each handler whose key it
 * starts with, then falls back to the web launcher for http and https. isFullScreen and
 * dispatchExternal read the same flag plus inFullScreen, and dispatchExternal opens only pages
 * that are full screen or external.
 */
package im.yixin.common.dispatch;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import im.yixin.common.web.WebLauncher;
import im.yixin.util.YXLog;

import java.util.HashMap;
import java.util.Map;

/**
 * URI分发
 * <p/>
 * URI参数定义：several key to help : `outyxgamesdk`, `inFullScreen`<br/>
 * <p/>
 * <strong>1. Universal Link</strong>
 * <p/>
 * - 使用http(s)协议，web默认内部跳转方式
 * <p/>
 * - 可改变跳转方式。::eg. 跳转的页面要在外部打开，加上 `outyxgamesdk=true`
 * <p/>
 * <p/>
 * <strong>2. SDK URLs</strong>
 * <p/>
 * - 由按前缀注册的{@link UriHandler}处理
 */
public class Router {

    /**
     * query中定义外部请求跳转到浏览器。
     * <p/>
     * bool类型，为空时表示false。
     * <p/>
     * 外部使用方跳转都到浏览器，不由客户端SDK处理。
     */
    private static final String SDK_PARAM = "outyxgamesdk";

    /**
     * query中定义全屏web。
     * <p/>
     * bool类型，为空时表示false
     */
    private static final String FULL_SCREEN_PARAM = "inFullScreen";

    private static Router instance = null;

    /**
     * Keys are URL prefixes, not bare schemes; registering the same key again replaces the earlier
     * handler.
     */
    private Map<String, UriHandler> handlers = new HashMap<String, UriHandler>();

    private Router() {
    }

    public static Router getInstance() {
        // instance is assigned before registerDefaults runs, so any getInstance call made while
        // the defaults register returns this same object instead of building another.
        if (instance == null) {
            instance = new Router();
            instance.registerDefaults();
        }
        return instance;
    }

    /**
     * 注册自身定义的scheme
     */
    private void registerDefaults() {
        new LocalUriHandler().register();
        new GameSdkUriHandler().register();
    }

    /**
     * 注册具体的UriHandler
     *
     * @param schemes 支持的scheme
     * @param handler handler
     */
    public void registerHandler(String[] schemes, UriHandler handler) {
        for (String scheme : schemes) {
            // Null or empty keys are skipped, since an empty key would be a prefix of every URL.
            if (!TextUtils.isEmpty(scheme)) {
                handlers.put(scheme, handler);
            }
        }
    }

    /**
     * URI逻辑分发
     *
     * @param context 上下文
     * @param url     uri
     * @return 是否处理了
     */
    public boolean dispatch(Context context, String url) {
        YXLog.d(Router.class, "dispatch url : " + url);

        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Uri uri = Uri.parse(url);
        // Relative and opaque URIs such as mailto:x stop here, and being absolute guarantees that
        // getScheme() below is non-null.
        if (uri != null && uri.isHierarchical() && uri.isAbsolute()) {
            String sdkParam = uri.getQueryParameter(Router.SDK_PARAM); // QUERY 控制跳转方式 : 外跳或内跳 (决定是否使用易信自带浏览器打开页面)
            // Example: no flag or outyxgamesdk= gives true, outyxgamesdk=TRUE gives false because
            // parseBoolean ignores case, and any other value such as yes gives true.
            boolean inSdk = TextUtils.isEmpty(sdkParam) ? true : !Boolean.parseBoolean(sdkParam); // 开关默认开启，只有在设置了`true`的时候，才会关闭。

            // 匹配其他Sdk-Uri
            boolean handled = false;
            // HashMap iteration has no fixed order, so when several keys prefix the URL the one
            // tried first is not defined; a handler returning false lets the loop try the next
            // match.
            for (String key : handlers.keySet()) {
                if (url.startsWith(key)) {
                    if (handlers.get(key).handle(context, key, uri, inSdk)) {
                        handled = true; // 已经处理了。跳出循环。
                        break;
                    }
                }
            }

            if (!handled) {
                // Reached only when no handler accepted the URL; http and https go to the web
                // launcher with the in-SDK flag, and every other scheme ends unhandled.
                String scheme = uri.getScheme().toLowerCase();
                if (scheme.equals("http") || scheme.equals("https")) {
                    WebLauncher.open(context, url, inSdk);

                    return true;
                }
            }

            return handled;
        }

        return false;
    }

    /**
     * 判断该url是否要全屏打开
     */
    public boolean isFullScreen(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null && uri.isHierarchical() && uri.isAbsolute()) {
                String sdkParam = uri.getQueryParameter(Router.SDK_PARAM); // QUERY 控制跳转方式 : 外跳或内跳 (决定是否使用易信自带浏览器打开页面)
                boolean inSdk = TextUtils.isEmpty(sdkParam) ? true : !Boolean.parseBoolean(sdkParam); // 开关默认开启，只有在设置了`true`的时候，才会关闭。
                // outyxgamesdk=true alone makes the page count as full screen, whatever
                // inFullScreen says.
                if (!inSdk) {
                    return true;
                }

                String inFullScreenParam = uri.getQueryParameter(Router.FULL_SCREEN_PARAM);
                boolean inFullScreen = TextUtils.isEmpty(inFullScreenParam) ? false : Boolean.parseBoolean(inFullScreenParam); // 设定，表示是否始终全屏

                return inFullScreen;
            }
        }

        return false;
    }

    /**
     * 全屏或外跳的http(s)链接交给Web容器处理
     *
     * @param context 上下文
     * @param url     Web URL
     * @return 创建Web容器处理了此Url
     */
    public boolean dispatchExternal(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null && uri.isHierarchical() && uri.isAbsolute()) {
                String sdkParam = uri.getQueryParameter(Router.SDK_PARAM); // QUERY 控制跳转方式 : 外跳或内跳 (决定是否使用易信自带浏览器打开页面)
                boolean inSdk = TextUtils.isEmpty(sdkParam) ? true : !Boolean.parseBoolean(sdkParam); // 开关默认开启，只有在设置了`true`的时候，才会关闭。
                String inFullScreenParam = uri.getQueryParameter(Router.FULL_SCREEN_PARAM);
                boolean inFullScreen = TextUtils.isEmpty(inFullScreenParam) ? false : Boolean.parseBoolean(inFullScreenParam); // 设定，表示是否始终全屏

                if (inFullScreen || !inSdk) {
                    String scheme = uri.getScheme().toLowerCase();
                    if (scheme.equals("http") || scheme.equals("https")) {
                        WebLauncher.open(context, url, inSdk);

                        return true;
                    }
                }
            }
        }

        return false;
    }
}
