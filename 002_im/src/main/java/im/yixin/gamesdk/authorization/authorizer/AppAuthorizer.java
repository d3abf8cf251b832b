package im.yixin.gamesdk.authorization.authorizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import im.yixin.gamesdk.api.YXGameApiFactory;
import im.yixin.gamesdk.authorization.source.ChannelSource;
import im.yixin.gamesdk.bootstrap.SdkInitializer;

public class AppAuthorizer extends BaseAuthorizer {

    private static final String ACTION_AUTH = "com.netease.cg.center.sdk.action.AUTH";

    private static final String ACTIVITY_CLASS_NAME = "com.netease.cg.center.sdk.auth.NCGAuthActivity";

    private BroadcastReceiver receiver;

    private boolean codeReceived;

    private String authCode;

    public AppAuthorizer(ChannelSource source) {
        super(source);
    }

    private void onCodeReceived(String code) {
        codeReceived = true;
        authCode = code;
    }

    private Intent buildAuthIntent() {
        String channelPackageName = getChannelInfo().getPackageName();
        Intent intent = new Intent();
        intent.setPackage(channelPackageName);
        intent.setClassName(channelPackageName, ACTIVITY_CLASS_NAME);
        intent.putExtra("app_id", getChannelInfo().getClientId());
        intent.putExtra("game_id", YXGameApiFactory.get().getGameId());

        return intent;
    }

    private void registerAuthReceiver() {
        unregisterReceiver2();

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String code = intent.getStringExtra("code");

                if (!TextUtils.isEmpty(code)) {
                    unregisterReceiver2();
                    onCodeReceived(code);
                }
            }
        };

        IntentFilter filter = new IntentFilter(ACTION_AUTH);
        SdkInitializer.getHostContext().registerReceiver(receiver, filter);
    }

    private void unregisterReceiver2() {
        if (receiver != null) {
            SdkInitializer.getHostContext().unregisterReceiver(receiver);
        }
    }

    @Override
    public void startAuth(Context context) {
        registerAuthReceiver();

        Intent intent = buildAuthIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected boolean isAvailable() {
        PackageManager pm = SdkInitializer.getHostContext().getPackageManager();
        ResolveInfo info = pm.resolveActivity(buildAuthIntent(), PackageManager.MATCH_DEFAULT_ONLY);
        return info != null;
    }

    @Override
    public boolean isInProgress() {
        return receiver != null;
    }

    @Override
    public boolean isAuthorized() {
        return codeReceived;
    }

    @Override
    public String getCode() {
        return authCode;
    }

    @Override
    public void reset() {
        authCode = null;
        unregisterReceiver2();
    }
}
