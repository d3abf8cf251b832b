/*
 * Hosts a pay gate page in a full-screen WebView and turns what the page does into a trade result.
 * onCreate builds the view, reads the gate URL and trade serial id from the launching intent, and
 * loads the URL. Each finished page is checked for a close flag in its query string. Result 0
 * passes the saved serial id to f.a, and any other result goes to the pay delegate. Going to a URL
 * that contains the close marker, or pressing back, reports 1 instead.
 */
package im.yixin.paysdk.paygate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import im.yixin.common.d.b;
import im.yixin.paysdk.api.YXPayApi;
import im.yixin.paysdk.c;
import im.yixin.paysdk.f;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class WebViewPayActivity extends Activity {

    private WebView mWebView;
    /**
     * Read from the intent in onCreate and used only when a finished page reports result 0.
     */
    private String mTradeSerialid;
    private static String WEBVIEW_FLAG_KEY = "yxpaysdk_webview_flag";
    private static String WEBVIEW_CLOSE_FLAG = "notify_thirdpart_frontend";
    /**
     * Matched case-insensitively as a substring, so any requested URL containing it closes the
     * page.
     */
    private static String WEBVIEW_BACK_CLOSE_URL = "closewebview";

    /**
     * Replaces the activity's content with a white LinearLayout holding the WebView, so it must
     * run before loadUrl.
     */
    private WebView createWebView() {

        LinearLayout.LayoutParams lp;
        LinearLayout l = new LinearLayout(this);
        l.setBackgroundColor(Color.parseColor("#FFFFFF"));
        setContentView(l, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        WebView wv = new WebView(this);
        l.addView(wv);
        lp = (LinearLayout.LayoutParams) wv.getLayoutParams();
        lp.leftMargin = 0;
        // Leaves a 50-pixel band of white background above the web content.
        lp.topMargin = 50;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        wv.setLayoutParams(lp);
        wv.setScrollbarFadingEnabled(true);
        wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        wv.getSettings().setJavaScriptEnabled(true);

        // Mixed content mode exists only from API 21, so older devices keep the platform default.
        if (android.os.Build.VERSION.SDK_INT >= 21)
            wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        removeSearchBoxImpl(wv);

        wv.setWebViewClient(new WebViewClient() {

            // The pay gate signals completion through query parameters of the loaded page
            public void onPageFinished(WebView view, String url) {
                // A page can still finish after finish() was called, and this check stops a second
                // result from being reported.
                if (!isFinishing()) {
                    Map<String, String> m = getQueryMap(url);
                    if (m != null && !m.isEmpty()) {
                        String strflag = m.get(WEBVIEW_FLAG_KEY);
                        // Pages without the flag are ignored; for example,
                        // ...?yxpaysdk_webview_flag=notify_thirdpart_frontend&result=0 takes the
                        // success branch.
                        if (strflag != null && strflag.equals(WEBVIEW_CLOSE_FLAG)) {
                            int result = Integer.parseInt(m.get("result"));
                            if (result == 0) {
                                b.b(WebViewPayActivity.class, "pay success");
                                f.a(WebViewPayActivity.this, mTradeSerialid);
                                finish();
                            } else {
                                // A non-zero result is passed on unchanged, so result=2 becomes
                                // onTradeComplete(2).
                                finish();
                                if(YXPayApi.getPayDelegate() != null)
                                    YXPayApi.getPayDelegate().onTradeComplete(result);
                            }
                        }
                    }
                }
            }

            @Override
            public void onReceivedSslError(
                    WebView view, final SslErrorHandler handler,
                    SslError error) {
                // Cancelling refuses the page before the dialog appears, so dismissing the dialog
                // does not resume loading.
                handler.cancel();
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(WebViewPayActivity.this);
                builder.setTitle("安全警告");
                builder.setMessage("该网站的安全证书有问题。");
                builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }

            // Returning true stops the WebView from loading the closing URL, and other URLs get
            // the default handling.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.toLowerCase().contains(WEBVIEW_BACK_CLOSE_URL)) {
                    finish();
                    if(YXPayApi.getPayDelegate() != null)
                        YXPayApi.getPayDelegate().onTradeComplete(1);
                    return true;
                } else
                    return super.shouldOverrideUrlLoading(view, url);
            }

        });

        wv.requestFocus();

        return wv;
    }

    /**
     * Returns an empty map when the URL has no query, the map from f.a otherwise, and null when
     * the URL cannot be parsed; onPageFinished treats null and empty alike.
     */
    private Map<String, String> getQueryMap(String queryString) {
        Map<String, String> m = null;

        URL url;
        try {
            url = new URL(queryString);
            String query = url.getQuery();
            if (query == null) {
                m = new HashMap<String, String>();
            } else {
                m = f.a(query);
            }
        } catch (MalformedURLException e) {
            c.c(WebViewPayActivity.class, "webview url parse error. url: " + queryString);
        }

        return m;
    }

    private boolean hasHoneycomb() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB;
    }

    private boolean hasJellyBeanMR1() {
        return android.os.Build.VERSION.SDK_INT >= 17;
    }

    private boolean removeSearchBoxImpl(WebView wv) {
        // Removes the interface only on API levels 11 through 16, and the return value tells
        // whether removal was done.
        if (hasHoneycomb() && !hasJellyBeanMR1()) {
            wv.removeJavascriptInterface("searchBoxJavaBridge_");
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity, and the delegate then gets 1, the same
        // code as a close requested by the page.
        super.onBackPressed();
        if(YXPayApi.getPayDelegate() != null)
            YXPayApi.getPayDelegate().onTradeComplete(1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = createWebView();
        String url = getIntent().getStringExtra("yxtradeGateUrl");
        // The serial id is stored before loadUrl, so it is already set when the first page
        // finishes.
        mTradeSerialid = getIntent().getStringExtra("yxTradeSerialid");
        mWebView.loadUrl(url);
    }
}
