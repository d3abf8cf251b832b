/*
 * Section that hosts a WebView and acts as its WebPageView. injectViews runs from the base
 * constructor; it tags the user agent, makes the background transparent and creates a JsBridge,
 * which then drives the enabled, cancelled and selected answers. Page changes and finished loads
 * push state to the parent. cancel reloads the first URL and, a second later, clears any pending
 * load error. While resumed, the section tracks layout to keep the WebView above the soft
 * keyboard.
 */
package im.yixin.gamesdk.floater.widget.panel;

import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import im.yixin.common.util.ViewUtil;
import im.yixin.common.web.JsBridge;
import im.yixin.common.web.WebPageView;
import im.yixin.common.widget.ViewId;
import im.yixin.game.sdk.core.R;
import im.yixin.game.sdk.core.R2;
import im.yixin.gamesdk.plugin.PluginHost;

/**
 * 内嵌webview
 * 
 */
public class WebSection<T> extends BaseSection<T, View,BaseSection> implements ViewTreeObserver.OnGlobalLayoutListener,
        WebPageView {

    @ViewId(id = R2.id.web_view)
    private WebView webView;

    @ViewId(id = R2.id.progress)
    protected ProgressBar progressBar;

    /**
     * Created in injectViews, so every method that uses it depends on construction having
     * finished.
     */
    private JsBridge webHelper;
    private WebPageView listener;
    /**
     * Holds the first non-empty URL loaded; cancel reloads it.
     */
    private String url;

    public WebSection(SectionKey host, BaseSection parentSection, WebPageView listener) {
        super(host, parentSection);
        this.listener = listener;
    }

    private void configureWebSettings() {
        WebSettings settings = webView.getSettings();
        // Appends a marker to the existing agent string rather than replacing it.
        settings.setUserAgentString(settings.getUserAgentString() + " FloatWindow");
    }

    @Override
    protected View createView(ViewGroup parent) {
        return ViewUtil.inflateView(PluginHost.getPluginContext(), R.layout.web_section_layout, parent, false);
    }

    @Override
    public boolean isSelected() {
        boolean selected = webHelper.isSelected();
        if (selected)
            notifyStateChanged();
        return selected;
    }

    public void loadUrl(String url) {
        if (TextUtils.isEmpty(this.url)) {
            this.url = url;
        }
        webView.loadUrl(url);
    }

    @Override
    public boolean isEnabled() {
        return webHelper.isEnabled();
    }

    @Override
    public boolean isCancelled() {
        // Cancelled mirrors enabled, so whenever the bridge reports enabled, the warn flag sent to
        // the parent is set too.
        return isEnabled();
    }

    @Override
    public void cancel() {
        loadUrl(url);
        // Runs 1000 ms after the reload is issued, then clears the bridge's pending load error and
        // reports the new state.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                webHelper.clearPendingLoadError();
                notifyStateChanged();
            }
        },1000);
    }

    @Override
    public void injectViews() {
        super.injectViews();
        configureWebSettings();
        webView.setBackgroundColor(0);
        webHelper = new JsBridge(PluginHost.getPluginContext(), webView, this);
    }

    @Override
    public void finish() {

    }

    @Override
    public void hideLoadingDialog() {

    }

    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(webView.getTitle())) {
            setTitle(webView.getTitle());
        }
        webHelper.notifyVisibilityChanged(true);
        // The layout listener is added on resume and removed on pause, so only a visible section
        // adjusts for the keyboard.
        webView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        webHelper.notifyVisibilityChanged(false);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();

        getView().getWindowVisibleDisplayFrame(r);
        int screenHeight = getView().getRootView().getHeight();
        int keypadHeight = screenHeight - r.bottom;
        // A gap of more than 100 px between the root height and the visible bottom is taken as an
        // open keyboard. For example, a root of 1920 and a visible bottom of 1200 give 720. A
        // WebView at y 300 with height 1500 ends at 1800, so the view scrolls up 600 to put its
        // bottom at the visible edge.
        if (keypadHeight > 100) {
            // keyboard is opened
            int[] location = new int[2];
            webView.getLocationInWindow(location);
            int frameHeight = location[1] + webView.getHeight();
            getView().scrollTo(0,frameHeight - r.bottom);
        } else {
            getView().scrollTo(0, 0);
        }
    }

    @Override
    public void onPageChange() {
        notifyStateChanged();
    }

    @Override
    public void onProgressChange(int newProgress) {
        // Only a complete load updates the title, reports state and hides the progress bar.
        if (newProgress == 100) {
            setTitle(webView.getTitle());
            notifyStateChanged();
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(newProgress);
            new InputMethodService();
        }
    }

    @Override
    public void removeNetErrorView() {

    }

    @Override
    public void setCloseVisibility(boolean visible) {

    }

    /**
     * Replaces the parent-chain behaviour: titles go to the listener, not up to the parent
     * section.
     */
    @Override
    public void setTitle(String title) {
        if (listener != null) {
            listener.setTitle(title);
        }
    }

    @Override
    public void showErrorView() {

    }

    @Override
    public void showLoadingDialog() {

    }
}
