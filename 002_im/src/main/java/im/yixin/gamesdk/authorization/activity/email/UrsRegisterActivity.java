/*
 * Web page for account registration, opened through PluginHost. It loads
 * UrsAuthManager.REG_INIT_URL and closes itself once the page redirects to the
 * registration-success address.
 */
package im.yixin.gamesdk.authorization.activity.email;

import android.content.Context;
import android.content.Intent;

import im.yixin.gamesdk.authorization.UrsAuthManager;
import im.yixin.gamesdk.authorization.activity.WaitForRedirectWebActivity;
import im.yixin.gamesdk.plugin.PluginHost;

public class UrsRegisterActivity extends WaitForRedirectWebActivity {

    public static void start(Context context) {
        PluginHost.startActivity(context, new Intent(context, UrsRegisterActivity.class));
    }

    @Override
    protected String url() {
        return UrsAuthManager.REG_INIT_URL;
    }

    @Override
    protected boolean handleRedirectUrl(String url) {
        if (!url.startsWith("http://game.example//register_success")) {
            // Any other redirect is reported as not handled here.
            return false;
        }

        //注册成功后返回的网址
        finish();
        // Reports the redirect as handled after the page has finished.
        return true;
    }
}
