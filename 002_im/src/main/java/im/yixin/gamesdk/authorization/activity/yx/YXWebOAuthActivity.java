/*
 * Shows the game's OAuth page in a WebView and hands the result to the host app's entry activity.
 * onCreate builds the authorize URL and a SendAuthToYX.Req holding the redirect URL, transaction
 * and state, then loads the page with caches and cookies cleared. OAuthWebClient watches
 * navigation: the first URL with the redirect prefix is parsed into an error code and a code, and
 * an HTTP error reports failure. Either path packs a Resp into a Bundle and sends it to the host's
 * yxapi.YXEntryActivity with message extras, then closes the page. Back and the close button ask
 * for confirmation unless the channel blocks exit.
 */
package im.yixin.gamesdk.authorization.activity.yx;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import im.yixin.common.dialog.DialogFactory;
import im.yixin.common.web.activity.WebViewResources;
import im.yixin.common.widget.ViewId;
import im.yixin.game.sdk.core.R;
import im.yixin.game.sdk.core.R2;
import im.yixin.gamesdk.activity.BaseActivity;
import im.yixin.gamesdk.authorization.activity.AuthHelper;
import im.yixin.gamesdk.net.SdkConfig;
import im.yixin.gamesdk.meta.MetaInfo;
import im.yixin.gamesdk.plugin.PluginHost;
import im.yixin.open.sdk.api.SendAuthToYX;
import im.yixin.open.sdk.channel.YXMessageUtil;
import im.yixin.open.sdk.util.SDKLogger;
import im.yixin.open.sdk.util.SDKNetworkUtil;
import im.yixin.open.sdk.util.StringUtil;

/**
 * 使用webview显示OAuth网页
 */
public class YXWebOAuthActivity extends BaseActivity {

    /**
     * Built lazily in getResources from the plugin's assets, metrics and configuration, then
     * reused on later calls.
     */
    private WebViewResources webResourcesAdapter;
    @ViewId(id = R2.id.web_view)
    private WebView mWebView;

    @ViewId(id = R2.id.yx_game_sdk_close)
    private ImageView mCloseImage;

    private String mAuthUrl;
    /**
     * Created in onCreate; every notify call copies its transaction and state into the response.
     */
    private SendAuthToYX.Req mReq;

    @ViewId(id = R2.id.login_selector_frame)
    private View frame;

    private ProgressDialog mLoadingDlg;

    private void handleRedirectUrl(String url) {
        Bundle bundle = StringUtil.parseUrl(url);
        String error = bundle.getString("error");
        String error_code = bundle.getString("error_code");
        String code = bundle.getString("code");
        int errCode = 0;
        // Any error or error_code parameter makes the result -1. The code value, possibly null, is
        // still forwarded.
        if (error != null || error_code != null) {
            errCode = -1;
        }

        notifyThirdPartOAuth(this, mReq, errCode, code, MetaInfo.getGameId());
    }

    private void initLoadingDlg() {
        mLoadingDlg = DialogFactory.createProgressDialog(this);
        mLoadingDlg.setCancelable(false);
        mLoadingDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mLoadingDlg.setMessage(getString(R.string.loading));
    }

    private void notifyThirdPartApp(Context context, Bundle bundle, String game_id) {
        SDKLogger.i(YXWebOAuthActivity.class, "notify third part app ");
        if (context == null) {
            return;
        }

        if (bundle == null) {
            return;
        }

        Intent intent = new Intent();
        String pkg = PluginHost.getHostContext().getPackageName();
        // An explicit intent to the host's yxapi.YXEntryActivity class: for a host package p, the
        // target class is p.yxapi.YXEntryActivity.
        intent.setClassName(pkg, pkg + ".yxapi.YXEntryActivity");
        intent.putExtras(bundle);
        intent.putExtra("_yxmessage_sdkVersion", 10002L);
        intent.putExtra("_yxmessage_appPackage", "im.yixin");

        String content = "yixin://onresp?appid=" + game_id;
        intent.putExtra("_yxmessage_content", content);
        // The checksum covers the content plus the same version number sent in the
        // _yxmessage_sdkVersion extra, together with the package value set above.
        intent.putExtra("_yxmessage_checksum", YXMessageUtil.generateCheckSum(content + "10002", "im.yixin"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // A launch failure is logged and swallowed, so the caller still goes on to finish.
            PluginHost.startActivity(context, intent);
        } catch (Exception e) {
            SDKLogger.e(YXWebOAuthActivity.class, "notifyThirdPartApp - send fail", e);
        }
    }

    private void notifyThirdPartOAuth(Context context, SendAuthToYX.Req req, int errcode, String code, String appId) {
        SDKLogger.i(YXWebOAuthActivity.class, "notify third part app error code=" + errcode + ",code=" + code);
        SendAuthToYX.Resp resp = new SendAuthToYX.Resp();
        resp.errCode = errcode;
        // Transaction and state are copied from the request so the receiver can match this
        // response to it.
        resp.transaction = req.transaction;
        resp.state = req.state;
        resp.code = code;

        Bundle bd = new Bundle();
        resp.toBundle(bd);
        notifyThirdPartApp(context, bd, appId);
    }

    /**
     * 跳转页面
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, YXWebOAuthActivity.class);
        PluginHost.startActivity(context, intent);
    }

    @Override
    public Resources getResources() {
        // The plugin's resources are wrapped so the WebView gets the plugin's assets and metrics
        // instead of the host's.
        if (webResourcesAdapter == null) {
            Resources pluginResources = PluginHost.getPluginResources();
            webResourcesAdapter = new WebViewResources(pluginResources.getAssets(), pluginResources.getDisplayMetrics(),
                    pluginResources.getConfiguration());
        }
        if (webResourcesAdapter == null) {
            return super.getResources();
        }
        return webResourcesAdapter;
    }

    @Override
    protected int layout() {
        return R.layout.yx_webview_oauth_layout;
    }

    @Override
    public void onBackPressed() {
        // When the channel blocks exit, back does nothing; the close button is hidden in that case
        // too.
        if (MetaInfo.getChannelInfo().isExitBlocked()) {
            // 是否有渠道的拦截
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.exit_yx_oauth);
        builder.setPositiveButton(R.string.confirm_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AuthHelper.adjustViewLayout(frame);
        initLoadingDlg();

        // The authorize URL is serverHost plus /oauth/authorize with response_type=code and the
        // game id as client_id. The scope is appended below once mReq holds it.
        mAuthUrl = SdkConfig.serverHost + "/oauth/authorize?response_type=code&client_id=" + MetaInfo.getGameId();
        mReq = new SendAuthToYX.Req();
        mReq.state = "state";
        // The launch time in milliseconds serves as the transaction id.
        mReq.transaction = String.valueOf(System.currentTimeMillis());
        mReq.scope = "follow_public_account";
        // Navigations beginning with this URL are intercepted in shouldOverrideUrlLoading as the
        // OAuth result.
        mReq.redirectUrl = SdkConfig.Urls.oauthCallbackUrl();
        mAuthUrl += "&scope=" + mReq.scope;

        mCloseImage.setVisibility(MetaInfo.getChannelInfo().isExitBlocked() ? View.GONE : View.VISIBLE);
        mCloseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button goes through the same confirmation dialog as back.
                onBackPressed();
            }
        });

        mWebView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Cache and saved passwords are cleared, and cookies are cleared for mAuthUrl below, so
        // each authorization starts without a leftover session.
        mWebView.clearCache(true);
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebViewClient(new OAuthWebClient());
        mWebView.requestFocus();
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        SDKNetworkUtil.clearCookies(this, mAuthUrl);
        mWebView.loadUrl(mAuthUrl);
    }

    private class OAuthWebClient extends WebViewClient {
        /**
         * Ensures the redirect is acted on at most once, even if the WebView reports it again
         * before the activity finishes.
         */
        private boolean redirectHandled = false;

        @Override
        public void onPageFinished(WebView view, String url) {
            SDKLogger.i(OAuthWebClient.class, "onPageFinished URL: " + url);
            super.onPageFinished(view, url);
            if (mLoadingDlg != null) {
                mLoadingDlg.dismiss();
            }
            getWindow().getAttributes().alpha = 1f;
            // setAttributes must be called again for the changed alpha to take effect on the
            // window.
            getWindow().setAttributes(getWindow().getAttributes());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            SDKLogger.i(OAuthWebClient.class, "onPageStarted URL: " + url);
            super.onPageStarted(view, url, favicon);
            // Shows the loading dialog at the start of a page load unless it is already up;
            // onPageFinished dismisses it.
            if (mLoadingDlg == null || mLoadingDlg.isShowing()) {
                return;
            }
            mLoadingDlg.show();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            SDKLogger.i(OAuthWebClient.class, "onReceivedError: errorCode = " + errorCode + ", description = "
                    + description + ", failingUrl = " + failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A load error is reported as -1 with no code before the activity closes, so the host
            // still gets a response.
            notifyThirdPartOAuth(YXWebOAuthActivity.this, mReq, -1, null, MetaInfo.getGameId());
            if (mLoadingDlg != null) {
                mLoadingDlg.dismiss();
            }
            finish();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every certificate error cancels the load, so such pages are never shown.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            SDKLogger.i(OAuthWebClient.class, "load URL: " + url);

            if (url.startsWith("sms:")) {
                Intent sendIt = new Intent(Intent.ACTION_VIEW);
                // The "sms:" prefix is stripped and the rest is passed as the address to the
                // messaging app.
                sendIt.putExtra("address", url.replace("sms:", ""));
                sendIt.setType("vnd.android-dir/mms-sms");
                try {
                    startActivity(sendIt);
                } catch (ActivityNotFoundException e) {
                    // No installed app handles this scheme; ignore the link.
                }
                return true;
            }

            if (url.startsWith(mReq.redirectUrl) && !redirectHandled) {
                redirectHandled = true;
                // The URL is parsed only if more than two characters follow the redirect prefix.
                // With redirect R, "R?code=ab" has 8 extra characters and is parsed, while "R?"
                // has 2 and just closes the page without notifying.
                if (url.length() - mReq.redirectUrl.length() > 2) {
                    handleRedirectUrl(url);
                }

                view.setVisibility(View.GONE);
                YXWebOAuthActivity.this.finish();
                return true;
            }

            // Every other URL is loaded in this same WebView. With customHost set, "game.example"
            // is swapped for the configured URL first.
            view.loadUrl(SdkConfig.customHost ? url.replace("game.example", SdkConfig.config.url) : url);
            return true;
        }

    }


}
