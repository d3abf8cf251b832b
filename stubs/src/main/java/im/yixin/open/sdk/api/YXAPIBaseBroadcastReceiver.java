package im.yixin.open.sdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import im.yixin.open.sdk.channel.YXMessageProtocol;

/**
 * Stand-in for the YX open SDK's registration receiver. When the YX app announces its start
 * (ACTION_YIXIN_START), the app answers with its app id (ACTION_REGISTER to the YX app's package)
 * and then runs its own onAfterYixinStart. An app with no app id registers nothing.
 */
public abstract class YXAPIBaseBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_YIXIN_START = "im.yixin.open.sdk.action.YIXIN_START";
    public static final String ACTION_REGISTER = "im.yixin.open.sdk.action.REGISTER";
    public static final String EXTRA_APP_ID = "appId";
    public static final String EXTRA_APP_PACKAGE = "appPackage";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_YIXIN_START.equals(intent.getAction())) {
            return;
        }
        YXMessageProtocol protocol = YXMessageProtocol.parse(intent);
        String appId = getAppId(context);
        if (appId == null || appId.trim().length() == 0) {
            return;
        }
        context.sendBroadcast(new Intent(ACTION_REGISTER).setPackage(protocol.getAppPackage())
                .putExtra(EXTRA_APP_ID, appId).putExtra(EXTRA_APP_PACKAGE, context.getPackageName()));
        onAfterYixinStart(protocol);
    }

    protected abstract String getAppId(Context context);

    protected abstract void onAfterYixinStart(YXMessageProtocol protocol);
}
