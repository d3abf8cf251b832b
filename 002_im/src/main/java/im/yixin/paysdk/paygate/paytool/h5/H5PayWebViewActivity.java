/*
 * Hosts a payment web page in a WebView and reports back to the caller through setResult. onCreate
 * reads the page URL, return URL and pay tool code from intent extras keyed by H5PayTool,
 * configures the WebView and loads the page. Each navigation and resource request is passed to the
 * subclass's isFinish, whose InterceptResult decides whether to block the URL and whether to close
 * the activity. Links with the Alipay or Weixin app schemes go to the system so a matching app can
 * open them, and every resume after the first calls onSecondResume.
 */
package im.yixin.paysdk.paygate.paytool.h5;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import im.yixin.common.log.Logger;
import im.yixin.common.util.ViewUtil;
import im.yixin.common.web.WebViewCompat;
import im.yixin.common.web.WebViewConfigurator;
import im.yixin.common.widget.ViewId;
import im.yixin.game.sdk.core.R;
import im.yixin.game.sdk.core.R2;

public abstract class H5PayWebViewActivity extends Activity {

    @ViewId(R2.id.yx_game_sdk_webview)
    protected WebView webView;

    @ViewId(R2.id.container)
    protected View container;

    protected String url;

    protected String retUrl;

    /**
     * Pay tool code from KEY_PAY_TOOL, or -1 when that extra is absent.
     */
    protected int payTool;

    @ViewId(R2.id.yx_game_sdk_webview_content_progress)
    private ProgressBar mProgressBar;


    public static final String ALIPAY_SCHEME = "alipays://";

    public static final String WEPAY_SCHEME = "weixin://";

    public int getPayTool() {
        return payTool;
    }

    public String getRetUrl() {
        return retUrl;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history; only at the first page does it close with
        // RESULT_CODE_CANCEL, which H5PayTool maps to processing.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            setResult(H5PayTool.RESULT_CODE_CANCEL);
            finish();
        }
    }

    /**
     * False until the first onResume. That first resume, which follows onCreate, only sets the
     * flag, and each later resume calls onSecondResume.
     */
    boolean secondResume = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.netease_h5_webview);
        // Views are injected after setContentView so that the annotated fields are bound before
        // webView is configured below.
        ViewUtil.injectViews(this);

        WebViewCompat.fixJavascriptInterfaces(webView);
        WebViewConfigurator.configure(this, webView.getSettings());
        WebViewConfigurator.enableThirdPartyCookies(webView);

        // ua() is appended to the default user agent. The base returns an empty string, so the
        // agent stays unchanged unless a subclass overrides it.
        String userAgent = webView.getSettings().getUserAgentString() + ua();
        webView.getSettings().setUserAgentString(userAgent);

        Intent intent = getIntent();
        url = intent.getStringExtra(H5PayTool.KEY_PAY_URL);
        retUrl = intent.getStringExtra(H5PayTool.KEY_RET_URL);
        payTool = intent.getIntExtra(H5PayTool.KEY_PAY_TOOL, -1);


        webView.setWebViewClient(new H5WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);

                // The bar hides at 100 and reappears for any lower value, so it shows again on the
                // next page load.
                if (progress == 100){
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(progress);
                }

            }
        });
        loadUrl();
    }

    /**
     * Runs at the end of onCreate, after url has been read, so an override can load the page
     * differently.
     */
    protected void loadUrl() {
        webView.loadUrl(url);
    }

    public String ua() {
        return "";
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!secondResume) {
            secondResume = true;
            return;
        }
        onSecondResume();
    }

    protected void onSecondResume(){}

    public boolean isSecondResume() {
        return secondResume;
    }

    private class H5WebViewClient extends  WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // A null return, like the base WebViewClient's, lets the WebView fetch the resource
            // itself, so here a match mainly serves to finish the activity. INTERCEPT_WITH_FINISH
            // falls through to the same return.
            InterceptResult result = isFinish(url);
            switch (result) {
                case INTERCEPT_WITH_FINISH:
                    finish();
                case ONLY_INTERCEPT:
                    return null;
                default:
                    return super.shouldInterceptRequest(view, url);
            }
        }

        @Override
       public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.debug(H5PayWebViewActivity.class, "shouldOverrideUrlLoading url:" + url);
            // Payment app schemes open through an ACTION_VIEW intent. true is returned even when
            // no app handles the link, so the WebView never tries to load these schemes itself.
            if (url.startsWith(WEPAY_SCHEME) || url.startsWith(ALIPAY_SCHEME)){
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                try {
                    H5PayWebViewActivity.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app handles this scheme; ignore the link.
                }
                return true;
            }
            InterceptResult result = isFinish(url);
            switch (result) {
                // INTERCEPT_WITH_FINISH falls through after finish(), so the URL is also kept from
                // loading.
                case INTERCEPT_WITH_FINISH:
                    finish();
                case ONLY_INTERCEPT:
                    return true;
                default:
                    return super.shouldOverrideUrlLoading(view, url);
            }
        }
    }

    /**
     * Called for both resource requests and page navigations, so the same URL can be checked more
     * than once.
     */
    public abstract InterceptResult isFinish(String url);


    public enum InterceptResult {
        ONLY_INTERCEPT,
        INTERCEPT_WITH_FINISH,
        DONT_INTERCEPT
    }
}
