/*
 * Base class for screens that load a web page and watch its navigations. Subclasses supply the
 * start url and decide, for each navigation, whether to take the url themselves. The WebView is
 * configured before the first load. Page progress then drives a progress bar, the page title, an
 * onPageReady hook and, if a subclass opts in, a modal loading dialog. Back walks the web history
 * before it leaves the activity.
 */
package im.yixin.gamesdk.authorization.activity;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import im.yixin.common.dialog.DialogFactory;
import im.yixin.common.web.WebViewConfigurator;
import im.yixin.common.web.WebViewCompat;
import im.yixin.common.web.activity.WebViewResources;
import im.yixin.common.widget.ViewId;
import im.yixin.game.sdk.core.R;
import im.yixin.game.sdk.core.R2;
import im.yixin.gamesdk.activity.BaseActivity;
import im.yixin.gamesdk.plugin.PluginHost;

/**
 * Web page that waits for a redirect and hands each loaded url to handleRedirectUrl.
 */
public abstract class WaitForRedirectWebActivity extends BaseActivity implements View.OnClickListener {

    @ViewId(R2.id.web_view)
    private WebView webView;

    @ViewId(R2.id.yx_game_sdk_webview_content_progress)
    private ProgressBar mProgressBar;

    @ViewId(R2.id.yx_game_sdk_float_title_bar)
    private View mTitleBar;

    @ViewId(R2.id.float_title_bar_text)
    private TextView mTitleBarText;

    @ViewId(R2.id.yx_game_sdk_close)
    protected View mClose;

    @ViewId(R2.id.btn_game_sdk_back)
    private TextView mBack;

    private WebViewResources webResourcesAdapter;

    private ProgressDialog modalProgress;

    @Override
    public Resources getResources() {
        // Built once from the plugin's assets, metrics and configuration, then cached, so later
        // calls return the same WebViewResources.
        if (webResourcesAdapter == null) {
            Resources resources = PluginHost.getPluginResources();
            webResourcesAdapter = new WebViewResources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration());
        }
        if (webResourcesAdapter == null) {
            return super.getResources();
        }
        return webResourcesAdapter;
    }

    private void dismissModalProgress() {
        if (modalProgress != null) {
            if (modalProgress.isShowing()) {
                modalProgress.dismiss();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back reaches the activity only when the page has no history.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected int layout() {
        return R.layout.wap_oauth_layout;
    }

    @Override
    public void onClick(View v) {
        if (v == mClose) {
            finish();
        } else if (v == mBack) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views and WebView clients are set up before request, so the first load already reports
        // progress and navigations.
        initViews();
        initWebView();

        String url = url();
        // A null or empty url leaves the WebView blank.
        if (!TextUtils.isEmpty(url())) {
            request(url);
        }
    }

    protected void setTitle(String title) {
        // If the title view is not bound, the title is dropped.
        if (mTitleBarText != null) {
            mTitleBarText.setText(title);
            mTitleBarText.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        mClose.setOnClickListener(this);
        mBack.setOnClickListener(this);
    }

    private void initWebView() {
        WebViewCompat.fixJavascriptInterfaces(webView);
        WebViewConfigurator.configure(this, webView.getSettings());
        WebViewConfigurator.enableThirdPartyCookies(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading a url the subclass took. The url
                // passed to loadUrl in request does not come through here.
                if (dispatchUrl(url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the load is treated as done: the title is set, the bar and the modal
                // dialog are cleared, and onPageReady runs. A lower value, such as 40, shows the
                // bar at 40 and may raise the modal dialog.
                if (newProgress == 100) {
                    setTitle(webView.getTitle());
                    mProgressBar.setVisibility(View.GONE);
                    onPageReady();
                    dismissModalProgress();
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(newProgress);
                    showModalProgress();
                }
            }
        });
    }

    /**
     * Hook that runs whenever progress reaches 100; it does nothing by default.
     */
    protected void onPageReady() {

    }

    /**
     * Subclasses return true to block the page with a dialog while it loads.
     */
    protected boolean shouldModalProgress() {
        return false;
    }

    private void showModalProgress() {
        boolean isShowing = modalProgress != null && modalProgress.isShowing();
        // When modal progress is off, a dialog still showing is closed instead.
        if (!shouldModalProgress()) {
            if (isShowing) {
                dismissModalProgress();
            }
            return;
        }
        // Progress is reported many times per load, so a dialog that is already showing is not
        // shown again.
        if (isShowing) {
            return;
        }

        if (modalProgress == null) {
            modalProgress = DialogFactory.createProgressDialog(this);
        }
        modalProgress.setMessage("加载中...");
        modalProgress.show();
    }

    protected abstract boolean handleRedirectUrl(String url);

    protected boolean dispatchUrl(String url) {
        // True means the subclass has taken the url, and the WebView must not load it.
        if (handleRedirectUrl(url)) {
            return true;
        }
        return false;
    }

    public WebView getWebView() {
        return webView;
    }

    private void request(String url) {
        webView.loadUrl(url);
    }

    protected abstract String url();

}
