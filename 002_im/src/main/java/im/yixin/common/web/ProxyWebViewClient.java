/*
 * Wraps a WebViewClient to drive the page view through each load. onPageStarted clears the error
 * flag, queues a timeout message and shows loading. Errors set the flag and show the error view.
 * onPageFinished hides loading, removes the error view only if no error occurred in that load, and
 * cancels the timeout. Every link navigation is taken over by handleUrl. The optional delegate
 * receives the generic error, start and finish callbacks after this class has done its own work.
 */
package im.yixin.common.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import im.yixin.common.localaction.UrlDispatcher;

public class ProxyWebViewClient extends WebViewClient {
    /**
     * 30 * 1000 = 30000 ms, the delay before message 1 fires unless onPageFinished removes it
     * first.
     */
    private static final long       TIMEOUT_MS = 30 * 1000;

    /**
     * 是否发生错误
     */
    private boolean                 hasError;
    private Context                 context;

    private JsBridge                handler;
    private WebViewJsBridge         jsHandler;

    private final WebPageView       viewCallback;
    private WebViewClient           delegate;

    public ProxyWebViewClient(Context context, WebViewJsBridge jsHandler, JsBridge handler, WebViewClient client) {
        this.context = context;
        this.jsHandler = jsHandler;
        this.handler = handler;
        this.delegate = client;
        this.viewCallback = handler.getPageView();
    }

    /**
     * Removing message 1 before queueing it again keeps a single pending timeout when several
     * loads start in a row.
     */
    private void resetTimeout() {
        if(handler != null) {
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, TIMEOUT_MS);
        }
    }

    /**
     * Always returns true, so the WebView never follows a link by itself. The bridge gets the
     * first chance, then the dispatcher. Otherwise only http and https URLs are loaded through
     * loadUrl and other schemes are dropped, but the page view still gets onPageChange in that
     * last case.
     */
    private boolean handleUrl(WebView view, String url) {
        if (jsHandler.shouldOverrideUrl(url)) {
            return true;
        }

        if (UrlDispatcher.getInstance().openWebUrl(view.getContext(), url)) {
            return true;
        }

        if (url.startsWith("http:") || url.startsWith("https:")) {
            view.loadUrl(url);
        }
        handler.getPageView().onPageChange();
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        showError();

        if(delegate != null) {
            delegate.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // 证书校验失败时不继续加载
        handler.cancel();
        showError();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        hasError = false;

        // 定时器
        resetTimeout();
        viewCallback.showLoadingDialog();

        if(delegate != null) {
            delegate.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        viewCallback.hideLoadingDialog();
        if(!hasError) {
            viewCallback.removeNetErrorView();
        }

        if (handler != null) {
            handler.removeMessages(1);
        }

        if (delegate != null) {
            delegate.onPageFinished(view, url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return handleUrl(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrl(view, url);
    }

    private void showError() {
        hasError = true;

        viewCallback.hideLoadingDialog();
        viewCallback.showErrorView();
    }
}
