/*
 * Hosts the URS login steps. It prepares the URS auth manager before the step activity is built,
 * then registers for the logged-in account and finishes once a non-null account arrives. onDestroy
 * removes the callback again.
 */
package im.yixin.gamesdk.authorization.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import im.yixin.common.stepui.activity.StepActivity;
import im.yixin.common.widget.ViewId;
import im.yixin.game.sdk.core.R2;
import im.yixin.gamesdk.authorization.AccountCallback;
import im.yixin.gamesdk.authorization.AuthManager;
import im.yixin.gamesdk.authorization.UrsAuthManager;
import im.yixin.gamesdk.meta.GameAccount;
import im.yixin.gamesdk.plugin.PluginHost;

/**
 * URS 帐号登录页面
 */
public class UrsLoginActivity extends StepActivity implements AccountCallback {

    @ViewId(R2.id.login_selector_frame)
    private View frame;

    public static void start(Context context) {
        Intent i = new Intent(context, UrsLoginActivity.class);
        PluginHost.startActivity(context, i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the URS manager exists before StepActivity's own creation
        // work.
        UrsAuthManager.initInstance();
        super.onCreate(savedInstanceState);

        AuthHelper.adjustViewLayout(frame);

        AuthManager.getInstance().getAccount(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AuthManager.getInstance().removeAccountCallback(this);
    }

    @Override
    public void onGetAccount(GameAccount account) {
        // A null account leaves the login steps on screen.
        if (account != null) {
            finish();
        }
    }

    @Override
    protected boolean shouldHideContentViewOnPause() {
        return true;
    }
}
