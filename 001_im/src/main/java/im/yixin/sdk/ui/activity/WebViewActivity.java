/*
 * Shows a web page in a title-less screen with a progress bar. onCreate builds the layout, which
 * is found by resource name; findWidgets looks up the web view and bar, and initComponent picks
 * the URL from the launching intent and loads it. setNewProgress and hideProgressBar drive the bar
 * from outside, and the back key walks the page history before leaving the screen.
 */
package im.yixin.sdk.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import im.yixin.sdk.base.utils.ResourceUtils;
import im.yixin.sdk.base.utils.SessionUtils;
import im.yixin.sdk.ui.base.BaseActivity;
import im.yixin.sdk.ui.widget.XWebView;

/**
 * 网页界面：用户中心、充值记录、帮助、客服（extra "URL"，后面接上登录令牌），
 * 微信支付（extra "wxUrl"，已带参数）。
 */
public class WebViewActivity extends BaseActivity {

    private XWebView mWebView;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android only accepts a window feature before content is added, so this comes before the
        // layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreateView(ResourceUtils.getLayoutId(this, "yixin_sdk_activity_webview"));
    }

    @Override
    protected void findWidgets() {
        mWebView = (XWebView) findView(ResourceUtils.getId(this, "yixin_sdk_webview"));
        mProgressBar = (ProgressBar) findView(ResourceUtils.getId(this, "yixin_sdk_web_progress"));
    }

    @Override
    protected void initComponent() {
        String url = getIntent().getStringExtra("URL");
        // A "URL" extra wins over "wxUrl". "token=" is appended with no separator, so that extra
        // must already end in "?" or "&": ".../center?" becomes ".../center?token=" plus the
        // session.
        if (url != null) {
            url = url + "token=" + SessionUtils.getSession();
        } else {
            url = getIntent().getStringExtra("wxUrl");
        }
        mWebView.showWebPage(url);
    }

    public void setNewProgress(int progress) {
        mProgressBar.setProgress(progress);
    }

    public void hideProgressBar() {
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key steps back through the page history first; only when there is none does the
        // default handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
