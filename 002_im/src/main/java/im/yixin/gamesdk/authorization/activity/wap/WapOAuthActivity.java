/*
 * Runs a web-based OAuth login for a chosen third-party target and turns the encrypted result in
 * the callback URL into a login. onCreate reads the target from the launch intent and registers
 * for the account result; url() builds the start page. dispatchUrl and handleRedirectUrl inspect
 * each URL the page navigates to. For the QQ target, hook settings from ConfigManager can rewrite
 * the login page, inject a script or show modal progress. A QQ app hand-off is tracked through
 * waitQQCallback and a shared-preferences key that onResume reads back. The activity closes once
 * onGetAccount receives a non-null account.
 */
package im.yixin.gamesdk.authorization.activity.wap;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import im.yixin.common.log.Logger;
import im.yixin.common.util.AppEnvironment;
import im.yixin.common.util.ToastUtil2;
import im.yixin.gamesdk.authorization.AccountCallback;
import im.yixin.gamesdk.authorization.activity.WaitForRedirectWebActivity;
import im.yixin.gamesdk.authorization.AuthManager;
import im.yixin.gamesdk.authorization.UrsAuthManager;
import im.yixin.gamesdk.authorization.model.UserCredential;
import im.yixin.gamesdk.config.ConfigManager;
import im.yixin.gamesdk.config.QqHookConfig;
import im.yixin.gamesdk.meta.GameAccount;
import im.yixin.gamesdk.plugin.PluginHost;

import java.net.URISyntaxException;

public class WapOAuthActivity extends WaitForRedirectWebActivity implements AccountCallback {

    private static final String EXTRA_OAUTH_TARGET = "oauth_target";
    private WapOAuthTarget mWapOAuthTarget;
    /**
     * Set only when the QQ app is launched from dispatchUrl, and cleared in onResume once a usable
     * jump URL appears in preferences.
     */
    private boolean waitQQCallback = false;

    /**
     * Returns true only when the URL parses as an intent URI, some installed activity resolves it,
     * and startActivityIfNeeded reports that it launched one. Every failure, including
     * ActivityNotFoundException, yields false.
     */
    private boolean handleSpecialSchema(final String url) {
        Intent intent;
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            final String msg = e.getMessage();
            Logger.warn(WapOAuthActivity.class, "Bad URI " + url + ": " + msg);
            return false;
        }
        if (PluginHost.getHostContext().getPackageManager().resolveActivity(
                intent, 0) == null) {
            // 没有安装对应应用
            return false;
        }
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Clearing the component drops any explicit target named in the URI, so the intent is
        // matched by its other fields plus the BROWSABLE category.
        intent.setComponent(null);
        try {
            if (startActivityIfNeeded(intent, 100)) {
                return true;
            }
        } catch (ActivityNotFoundException ex) {

        }
        return false;
    }

    private void injectQQJs(Uri uri) {
        QqHookConfig qqConfig = ConfigManager.getInstance().getQqConfig();
        // A hook type of 0 or a missing config turns every QQ hook off; the same test guards
        // redirectQQUrl.
        if (qqConfig != null && qqConfig.getHookType() != 0) {
            if (!TextUtils.isEmpty(qqConfig.getJs())) {
                // 包含要注入js代码的页面host，则注入js
                if (uri.toString().startsWith(qqConfig.getHookHost())) {
                    // The configured script string is passed straight to loadUrl, and only while
                    // the current page URL starts with the configured hook host.
                    getWebView().loadUrl(qqConfig.getJs());
                }
            }
        }
    }

    /**
     * For hook type 2, a hook-host page that isn't already display=pc is reloaded as the pc login
     * page. The result is always false, so dispatchUrl goes on with its own checks after the
     * reload starts.
     */
    private boolean redirectQQUrl(String url) {
        QqHookConfig qqConfig = ConfigManager.getInstance().getQqConfig();
        if (qqConfig != null && qqConfig.getHookType() != 0) {
            Uri uri = Uri.parse(url);
            if (qqConfig.getHookType() == 2) {
                // 直接定向到pc登录界面
                if (url.startsWith(qqConfig.getHookHost())) {
                    if (!TextUtils.equals(uri.getQueryParameter("display"), "pc")) {
                        // 不是pc登录页面
                        String newUrl = uri.buildUpon()
                                .path("oauth2.0/show")
                                .appendQueryParameter("display", "pc")
                                .appendQueryParameter("which", "Login")
                                .build()
                                .toString()
                                .replace("&display=mobile", "");
                        getWebView().loadUrl(newUrl);
                    }
                }
            }
        }
        return false;
    }

    /**
     * 跳转页面
     *
     * @param oauthTarget wap oauth授权的目标
     */
    public static void start(Context context, WapOAuthTarget oauthTarget) {
        // A null target does nothing. Otherwise the enum's name travels as a string extra, and
        // onCreate maps it back with valueOf.
        if (oauthTarget == null) {
            return;
        }
        Intent intent = new Intent(context, WapOAuthActivity.class);
        intent.putExtra(EXTRA_OAUTH_TARGET, oauthTarget.name());
        PluginHost.startActivity(context, intent);

    }

    @Override
    protected boolean dispatchUrl(String url) {
        // redirectQQUrl never returns true, so this branch is not taken today.
        if (redirectQQUrl(url)) {
            return true;
        }
        if (url.startsWith("wtloginmqq://ptlogin/qlogin")) {
            if (AppEnvironment.isPackageInstalled("com.tencent.mobileqq")) {
                // qq包名：com.tencent.mobileqq
                String[] parts = url.split("schemacallback=");
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(parts[0] + "schemacallback=")));
                SharedPreferences sp = getSharedPreferences("yx_game_sdk", Context.MODE_PRIVATE);
                // commit writes the emptied key synchronously, so a stale jump URL can't be picked
                // up by onResume after the QQ app returns.
                sp.edit().putString("qq_login_jump", "").commit();
                waitQQCallback = true;
            } else {
                ToastUtil2.showToast(this, "请先安装手机QQ");
            }
            // wtloginmqq URLs are always consumed, whether or not the QQ app is installed.
            return true;
        }
        return super.dispatchUrl(url);
    }

    @Override
    protected boolean handleRedirectUrl(String url) {
        // Only URLs under the callback base that WapOAuthUrl passes as "url" are treated as the
        // OAuth result.
        if (!url.startsWith(WapOAuthUrl.baseUrl)) {
            return false;
        }
        String result = Uri.parse(url).getQueryParameter("result");
        if (TextUtils.isEmpty(result)) {
            return false;
        }
        boolean handled = false;
        // Bad hex, a wrong key, bad padding or unparsable JSON all land in the catch block,
        // leaving handled false.
        try {
            UserCredential uc = UserCredential.fromJson(AesUtil.decryptHex(result));
            handled = uc != null && uc.isValid();
            if (handled) {
                UrsAuthManager.getInstance().loginWithCredentials(this, uc, mWapOAuthTarget);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String oauthTarget = getIntent().getStringExtra(EXTRA_OAUTH_TARGET);
        if (TextUtils.isEmpty(oauthTarget)) {
            // 没有传授权的目标，直接关闭
            finish();
            return;
        }
        // valueOf throws IllegalArgumentException for a name that is not a WapOAuthTarget
        // constant.
        mWapOAuthTarget = WapOAuthTarget.valueOf(oauthTarget);
        // The target and the UrsAuthManager instance are set up before super.onCreate, because
        // url() and handleRedirectUrl both depend on them.
        UrsAuthManager.initInstance();
        super.onCreate(savedInstanceState);
        // Registers this activity for the account result; onDestroy removes it again.
        AuthManager.getInstance().getAccount(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AuthManager.getInstance().removeAccountCallback(this);
    }

    @Override
    public void onGetAccount(GameAccount gameAccount) {
        // A null account keeps the page open so the user can retry.
        if (gameAccount != null) {
            finish();
        }
    }

    @Override
    protected void onPageReady() {
        Uri uri = Uri.parse(getWebView().getUrl());
        if (mWapOAuthTarget == WapOAuthTarget.QQ) {
            injectQQJs(uri);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (waitQQCallback) {
            SharedPreferences sp = getSharedPreferences("yx_game_sdk", Context.MODE_PRIVATE);
            String setvalue = sp.getString("qq_login_jump", "");
            // Only a value beginning with the ptlogin jump prefix is loaded. Until one appears,
            // the flag stays set and the check repeats on every resume.
            if (setvalue.startsWith("https://ssl.ptlogin2.qq.com/jump")) {
                waitQQCallback = false;
                getWebView().loadUrl(setvalue);
            }
        }
    }

    @Override
    protected boolean shouldModalProgress() {
        QqHookConfig qqConfig = ConfigManager.getInstance().getQqConfig();
        // Modal progress is used only for hook type 1, and only while the current page is on the
        // hook host.
        if (qqConfig != null && qqConfig.getHookType() == 1) {
            if (getWebView().getUrl().startsWith(qqConfig.getHookHost())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected String url() {
        String url = WapOAuthUrl.buildUrl(mWapOAuthTarget);
        Logger.info(WapOAuthActivity.class, "requestOAuth url :" + url);
        return url;
    }

}
