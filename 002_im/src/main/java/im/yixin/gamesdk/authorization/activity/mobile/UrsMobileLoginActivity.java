/*
 * Activity that hosts the mobile login flow. It starts with MobileInputPresenter, builds later
 * steps by name when the flow asks for them, and once the flow reports done it starts a
 * UrsAuthManager login with the URS_MOBILE source.
 */
package im.yixin.gamesdk.authorization.activity.mobile;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import im.yixin.common.stepui.activity.StepPresenter;
import im.yixin.game.sdk.core.R;
import im.yixin.gamesdk.authorization.UrsAuthManager;
import im.yixin.gamesdk.authorization.activity.UrsLoginActivity;
import im.yixin.gamesdk.authorization.source.OAuthSources;
import im.yixin.gamesdk.plugin.PluginHost;

public class UrsMobileLoginActivity extends UrsLoginActivity {

    public static void start(Context context) {
        PluginHost.startActivity(context, new Intent(context, UrsMobileLoginActivity.class));
    }

    @Override
    protected int layout() {
        return R.layout.urs_login;
    }

    /**
     * Names must match each step's getStep, for example "verify_code_pwd" for
     * LoginMethodPresenter. Unknown names return null.
     */
    @Override
    protected StepPresenter createPresenter(String name) {
        // Each match builds a new presenter that uses this activity as both Activity and host and
        // attaches to its container.
        StepPresenter presenter = null;
        if (TextUtils.equals(name, "verify_code")) {
            presenter = new VerifyCodeStep(this, this, getContainer());
        } else if (TextUtils.equals(name, "verify_code_pwd")) {
            presenter = new LoginMethodPresenter(this, this, getContainer());
        } else if (TextUtils.equals(name, "yixin_user_tip")) {
            presenter = new YixinUserTipStep(this, this, getContainer());
        }
        return presenter;
    }

    @Override
    public void done() {
        // super.done runs first; only then is the login request started.
        super.done();
        UrsAuthManager.getInstance().login(this, OAuthSources.URS_MOBILE);
    }

    @Override
    protected void initPresenter() {
        super.initPresenter();
        // The first step is registered after the base initialisation.
        putPresenter(new MobileInputPresenter(this, this, getContainer()));
    }
}
