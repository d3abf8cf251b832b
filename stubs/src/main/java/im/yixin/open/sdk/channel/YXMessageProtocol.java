package im.yixin.open.sdk.channel;

import android.content.Intent;

import im.yixin.open.sdk.api.YXAPIBaseBroadcastReceiver;

/** Stand-in (YX open SDK): who sent a YX broadcast, the YX app's package. */
public class YXMessageProtocol {
    private final String appPackage;

    private YXMessageProtocol(String appPackage) {
        this.appPackage = appPackage;
    }

    public static YXMessageProtocol parse(Intent intent) {
        return new YXMessageProtocol(intent.getStringExtra(YXAPIBaseBroadcastReceiver.EXTRA_APP_PACKAGE));
    }

    public String getAppPackage() {
        return appPackage;
    }
}
