/*
 * Routes WebView chrome events. JS prompt messages go to the bridge first, progress goes to both
 * the bridge and the page view, and titles go to the page view. File chooser requests go to the
 * chained client if one was given.
 */
package im.yixin.common.web;

import android.content.Context;
import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 自定义WebChromeClient
 */

public class ProxyWebChromeClient extends WebChromeClient {
    private Context      context;
    private JsBridge     handler;
    private WebViewJsBridge       jsHandler;
    private WebPageView  viewCallback;
    private WebChromeClient chainedChromeClient;

    public ProxyWebChromeClient(Context context, WebViewJsBridge jsHandler, JsBridge handler, WebChromeClient chainedChromeClient) {
        this.context = context;
        this.jsHandler = jsHandler;
        this.handler = handler;
        // Captured once here, so handler must be non-null and this client keeps the same page view
        // for its whole lifetime.
        this.viewCallback = handler.getPageView();
        this.chainedChromeClient = chainedChromeClient;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // When the bridge consumes the message, the prompt is confirmed so the page's prompt call
        // returns without a dialog. Other prompts get the default handling.
        if (jsHandler != null && jsHandler.handleUrl(message)) {
            result.confirm();
            return true;
        }

        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (jsHandler != null) {
            jsHandler.onPageProgress(context, true, newProgress);
        }
        // At 100 the loading dialog is hidden before the progress value itself is reported.
        if (newProgress == 100) {
            viewCallback.hideLoadingDialog();
        }
        viewCallback.onProgressChange(newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        viewCallback.setTitle(title);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

        if (chainedChromeClient == null) {
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }

        return chainedChromeClient.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }
}
