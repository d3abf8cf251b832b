/*
 * Logs in by handing off to a separately installed channel app. performLogin first registers a
 * broadcast receiver on the host context, then starts that app's auth activity with the client id
 * and game id as extras. When a broadcast with a non-empty "code" extra arrives, the receiver
 * unregisters itself and stores the code. isAuthorized then turns true, and getChannelName returns
 * that code. isAvailable stays true from registration until cancel, which clears the code and
 * drops any pending receiver.
 */
package im.yixin.gamesdk.authorization.authorizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import im.yixin.gamesdk.api.YXGameApiFactory;
import im.yixin.gamesdk.authorization.login.AuthLoginHandler;
import im.yixin.gamesdk.authorization.source.AbstractOAuthSource;
import im.yixin.gamesdk.plugin.PluginHost;

public class AppAuthorizer extends AuthLoginHandler {

    private static final String ACTION_AUTH = "com.netease.cg.center.sdk.action.AUTH";

    private static final String ACTIVITY_CLASS_NAME = "com.netease.cg.center.sdk.auth.NCGAuthActivity";

    /**
     * Non-null only while waiting for the code broadcast; unregisterReceiver2 is the only place
     * that clears it.
     */
    private BroadcastReceiver receiver;

    private boolean codeReceived;

    private String authCode;

    public AppAuthorizer(AbstractOAuthSource source) {
        super(source);
    }

    private void onCodeReceived(String code) {
        codeReceived = true;
        authCode = code;
    }

    private Intent buildAuthIntent() {
        String channelPackageName = getAppInfo().getChannelAppPackageName();
        Intent intent = new Intent();
        intent.setPackage(channelPackageName);
        // shouldLoginWithApp reuses this intent to check whether the channel app can handle it, so
        // the check and the launch target the same component.
        intent.setClassName(channelPackageName, ACTIVITY_CLASS_NAME);
        intent.putExtra("app_id", getAppInfo().getClientId());
        intent.putExtra("game_id", YXGameApiFactory.get().getGameId());

        return intent;
    }

    private void registerAuthReceiver() {
        // Drops any receiver left from an earlier performLogin, so repeated logins never keep two
        // registrations live.
        unregisterReceiver2();

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String code = intent.getStringExtra("code");

                // A broadcast with no code or an empty one is ignored, and the receiver stays
                // registered for a later broadcast.
                if (!TextUtils.isEmpty(code)) {
                    unregisterReceiver2();
                    onCodeReceived(code);
                }
            }
        };

        IntentFilter filter = new IntentFilter(ACTION_AUTH);
        PluginHost.getHostContext().registerReceiver(receiver, filter);
    }

    private void unregisterReceiver2() {
        if (receiver != null) {
            PluginHost.getHostContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void performLogin(Context context) {
        registerAuthReceiver();

        Intent intent = buildAuthIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NEW_TASK lets the activity start from a non-Activity context; CLEAR_TASK only works
        // together with it and clears any existing task before the auth activity starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected boolean shouldLoginWithApp() {
        PackageManager pm = PluginHost.getHostContext().getPackageManager();
        ResolveInfo info = pm.resolveActivity(buildAuthIntent(), PackageManager.MATCH_DEFAULT_ONLY);
        return info != null;
    }

    @Override
    public boolean isAvailable() {
        return receiver != null || codeReceived;
    }

    @Override
    public boolean isAuthorized() {
        return codeReceived;
    }

    @Override
    public String getChannelName() {
        return authCode;
    }

    @Override
    public void cancel() {
        codeReceived = false;
        authCode = null;
        unregisterReceiver2();
    }
}
