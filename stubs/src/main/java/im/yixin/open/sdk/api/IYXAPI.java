package im.yixin.open.sdk.api;

import android.content.Intent;

/**
 * Stand-in (YX open SDK): the game's bridge to the YX app.
 */
public interface IYXAPI {
    boolean registerApp();

    void unRegisterApp();

    boolean isYXAppInstalled();

    boolean isSupportOauth();

    boolean isSupportCollect();

    boolean sendRequest(BaseReq req);

    boolean handleIntent(Intent intent, IYXAPICallbackEventHandler handler);
}
