package com.netease.epay.sdk.base.hybrid;

import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.common.FinanceRep;

/**
 * Answers one page message: calls the page's callback function with the answer's JSON.
 */
public class JsCallback {
    private final WebView webView;
    private final String function;

    public JsCallback(WebView webView, String function) {
        this.webView = webView;
        this.function = function;
    }

    public void confirm(FinanceRep rep) {
        if (webView != null && function != null) {
            webView.evaluateJavascript(function + "(" + rep.toJson() + ")", null);
        }
    }
}
