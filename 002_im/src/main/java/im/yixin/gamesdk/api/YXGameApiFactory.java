package im.yixin.gamesdk.api;

import android.app.Activity;
import android.content.Context;

import im.yixin.common.log.Logger;

/**
 * Builds the SDK once. The init listener stays the game's result channel: 0 init done, -2 init
 * failed, then the login codes 1000, 1001 and 1002.
 */
public class YXGameApiFactory {

    private static YXGameApi api;

    public static YXGameApi init(Activity activity, YXGameCallbackListener<Void> listener) {
        if (api == null) {
            try {
                Context context = activity.getApplicationContext();
                GameApiImpl impl = new GameApiImpl(context, context);
                impl.registerGameMonitor(listener);
                api = impl;
            } catch (Exception e) {
                Logger.error(YXGameApiFactory.class, "init error", e);
                listener.callback(-2, null);
                return null;
            }
        }
        listener.callback(0, null);
        return api;
    }

    /**
     * Null until init has run.
     */
    public static YXGameApi get() {
        return api;
    }
}
