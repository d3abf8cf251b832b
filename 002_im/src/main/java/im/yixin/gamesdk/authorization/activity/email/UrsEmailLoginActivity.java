/*
 * Hosts the email login flow on the base URS login activity: it registers an email input step and
 * then a password step in the activity's container.
 */
package im.yixin.gamesdk.authorization.activity.email;

import android.content.Context;
import android.content.Intent;

import im.yixin.game.sdk.core.R;
import im.yixin.gamesdk.authorization.UrsAuthManager;
import im.yixin.gamesdk.authorization.activity.UrsLoginActivity;
import im.yixin.gamesdk.authorization.activity.pwd.VerifyPwdPresenter;
import im.yixin.gamesdk.authorization.source.OAuthSources;
import im.yixin.gamesdk.plugin.PluginHost;

/**
 * 邮箱登录流程入口。
 */
public class UrsEmailLoginActivity extends UrsLoginActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, UrsEmailLoginActivity.class);
        // The intent is started through PluginHost rather than directly on the context.
        PluginHost.startActivity(context, intent);
    }

    /**
     * The URS login is turned into the game token under the email source after the base
     * completion runs.
     */
    @Override
    public void done() {
        super.done();

        UrsAuthManager.getInstance().login(this, OAuthSources.URS_EMAIL);
    }

    @Override
    protected int layout() {
        return R.layout.urs_login;
    }

    @Override
    protected void initPresenter() {
        super.initPresenter();
        // The input step is registered before the password step; EmailInputPresenter advances with
        // showNext from its own step name.
        putPresenter(new EmailInputPresenter(this, this, getContainer()));
        // VerifyPwdPresenter is abstract, so an anonymous subclass supplies the step-page layout
        // and replaces its null title with the email title.
        putPresenter(new VerifyPwdPresenter(this, this, getContainer()) {
            @Override
            protected int getLayoutId() {
                return R.layout.urs_login_step_verify_pwd_layout;
            }

            @Override
            public String getTitle() {
                return getActivity().getString(R.string.urs_email);
            }
        });
    }
}
