/*
 * Builds a vertical layout in code: an optional title bar on top and a WebView filling the rest,
 * with script enabled and a Hybrid bridge exposed under Hybrid.NAME. The back key first walks the
 * page's history and only then closes the whole activity, never just this fragment.
 */
package com.netease.epay.sdk.base.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.view.ActivityTitleBar;

/**
 * A web page of the wallet (argument WebView_postUrl), with a title bar when WebView_isNeedTitle;
 * its script reaches the SDK through Hybrid. Back goes back in the page, then closes it (finish).
 */
public class WebViewFragment extends FullSdkFragment {
    protected WebView webView;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments read as an empty Bundle, which gives no title bar.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        if (args.getBoolean("WebView_isNeedTitle")) {
            root.addView(new ActivityTitleBar(getActivity(), null));
        }
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps navigation inside this WebView instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new Hybrid(webView, getActivity()), Hybrid.NAME);
        // Height 0 with weight 1 lets the WebView take whatever space the title bar leaves.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        webView.loadUrl(args.getString("WebView_postUrl"));
        return root;
    }

    /** Closes the page. */
    public void finish() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public boolean backKeyAction() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
        // Always true, so FragmentLayoutActivity's own back handling never runs while this page is
        // current.
        return true;
    }
}
