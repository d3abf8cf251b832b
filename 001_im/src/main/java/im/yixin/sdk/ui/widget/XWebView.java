/*
 * WebView that turns on JavaScript and DOM storage and installs its own clients. It keeps http and
 * https navigation inside the view and hands every other URL scheme to the system as a view
 * intent. Page-load progress is forwarded to the hosting activity when that activity is a
 * WebViewActivity. Only the two-argument constructor, the one used when inflating from XML, calls
 * initWebView and stores the context as the activity; with the other constructors, activity stays
 * null until setActivity is called.
 */
package im.yixin.sdk.ui.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import im.yixin.sdk.ui.activity.WebViewActivity;

public class XWebView extends WebView {
    private static final int LOADING_FINISH = 100;
    private Activity activity;

    public XWebView(Context context) {
        super(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public XWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
        activity = (Activity) context;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public XWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setNeedInitialFocus(false);
        webSettings.setSavePassword(false);
        webSettings.setSupportZoom(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Pages are always fetched from the network rather than served from cache, even though the
        // app cache is enabled.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Exposes WebOperation to page scripts under the name dlb, so a page calls, for example,
        // dlb.login(); only methods annotated with @JavascriptInterface are reachable.
        addJavascriptInterface(new WebOperation(), "dlb");

        setWebChromeClient(new XWebChromClient());
        setWebViewClient(new XWebViewClient());
    }

    private class XWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Schemes other than http and https, such as tel:, are opened by whichever installed
            // app handles them, and setComponent(null) leaves that choice to the system.
            if (!(url.startsWith("http:") || url.startsWith("https:"))) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app handles this scheme; ignore the link.
                }
            } else {
                view.loadUrl(url);
            }
            // Returning true in both branches tells the WebView the navigation was handled here,
            // so it does not load the URL a second time.
            return true;
        }
    }

    private class XWebChromClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (activity instanceof WebViewActivity) {
                ((WebViewActivity) activity).setNewProgress(newProgress);
                // WebView reports 100 when loading completes, and that is when the progress bar is
                // hidden.
                if (newProgress == LOADING_FINISH) {
                    ((WebViewActivity) activity).hideProgressBar();
                }
            }
        }
    }

    private class WebOperation {
        @JavascriptInterface
        public void launchGame() {
        }

        @JavascriptInterface
        public void uploadQrCodeImg(String url) {
        }

        @JavascriptInterface
        public void login() {
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void showWebPage(String url) {
        loadUrl(url);
    }


}
