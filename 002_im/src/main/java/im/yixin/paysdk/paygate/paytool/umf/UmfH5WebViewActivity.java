/*
 * Shows a UMF H5 payment page in a web view and turns the page's navigations into an activity
 * result. loadUrl first opens REDIRECT_URL and, 200 ms later, the payment url. isFinish then
 * checks each url the page navigates to, and finishes on the return url or on a second visit to
 * REDIRECT_URL. The web view's tag is the one shared flag that tells the first REDIRECT_URL visit
 * from a later one. For pay tool 15, the trade_state query parameter picks the result, and
 * onSecondResume runs the page's query() script.
 */
package im.yixin.paysdk.paygate.paytool.umf;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import im.yixin.common.web.WebViewConfigurator;
import im.yixin.gamesdk.net.SdkConfig;
import im.yixin.paysdk.paygate.paytool.h5.H5PayWebViewActivity;
import im.yixin.util.YXLog;

/**
 * UMF H5 支付页面
 */
public class UmfH5WebViewActivity extends H5PayWebViewActivity {

    /**
     * Built once per instance from SdkConfig.host. isFinish compares urls with equals, so this url
     * with a query string or a different host spelling will not match.
     */
    public final String REDIRECT_URL = SdkConfig.host + "/c/umf-pay-loading";

    @Override
    public H5PayWebViewActivity.InterceptResult isFinish(String url) {
        YXLog.i(UmfH5WebViewActivity.class, url);
        // The return url is matched by prefix, so any query parameters appended to it still count
        // as a match.
        if (url.startsWith(getRetUrl())) {

            // For tool 15, trade_state decides the outcome. For example, trade_state=TRADE_SUCCESS
            // contains SUCCESS, so the activity finishes with RESULT_OK.
            if(getPayTool() == 15) {
                Uri uri = Uri.parse(url);
                String tradeState = uri.getQueryParameter("trade_state");
                if(!TextUtils.isEmpty(tradeState) && tradeState.contains("SUCCESS")) {
                    setResult(Activity.RESULT_OK);
                    return H5PayWebViewActivity.InterceptResult.INTERCEPT_WITH_FINISH;
                } else if(TextUtils.equals("WAIT_BUYER_PAY", tradeState)) {
                    // WAIT_BUYER_PAY swallows the navigation but keeps the activity open.
                    return H5PayWebViewActivity.InterceptResult.ONLY_INTERCEPT;
                } else if(!TextUtils.isEmpty(tradeState)) {
                    // Any other non-empty state finishes with result code 100. An absent or empty
                    // trade_state falls through to the finish below without any result being set.
                    setResult(100);
                    return H5PayWebViewActivity.InterceptResult.INTERCEPT_WITH_FINISH;
                }
            }
            else {
                setResult(Activity.RESULT_OK);
            }
            return H5PayWebViewActivity.InterceptResult.INTERCEPT_WITH_FINISH;
        }

        // The first REDIRECT_URL hit is the one loadUrl issues itself, so it is let through. Any
        // later hit ends the page with result 100.
        if (url.equals(REDIRECT_URL)) {
            if (webView.getTag() == null) {
                webView.setTag(new Object()); // 标记已经重定向过一次了，下次再重定向结束页面
                return H5PayWebViewActivity.InterceptResult.DONT_INTERCEPT;
            } else {
                setResult(100);
                return H5PayWebViewActivity.InterceptResult.INTERCEPT_WITH_FINISH;
            }
        }

        return H5PayWebViewActivity.InterceptResult.DONT_INTERCEPT;
    }

    @Override
    protected void loadUrl() {
        // The redirect page must load first so that isFinish marks the tag before any later
        // redirect arrives.
        webView.loadUrl(REDIRECT_URL);
        // The payment url replaces the redirect page after 200 ms, posted to the web view's
        // thread.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        }, 200);

    }

    @Override
    protected void onSecondResume() {
        // Only tool 15 pages are re-queried on the second resume. Other tools ignore it.
        if(getPayTool() != 15) {
            return;
        }

        // Runs the query() function of the currently loaded document.
        WebViewConfigurator.evaluate(webView, "javascript:query()");
    }
}
