package im.yixin.gamesdk.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import im.yixin.common.log.Logger;

/**
 * Builds the SDK once. The init listener stays the game's result channel: 0 init done, -2 init
 * failed, then the login codes 1000, 1001 and 1002. The init answer comes on the main looper after
 * init has returned, so the caller already holds the API it returned.
 */
public class YXGameApiFactory {

    private static YXGameApi api;

    public static YXGameApi init(Activity activity, final YXGameCallbackListener<Void> listener) {
        if (api == null) {
            try {
                Context context = activity.getApplicationContext();
                GameApiImpl impl = new GameApiImpl(context, context);
                impl.registerGameMonitor(listener);
                api = impl;
            } catch (Exception e) {
                Logger.error(YXGameApiFactory.class, "init error", e);
                answer(listener, -2);
                return null;
            }
        }
        answer(listener, 0);
        return api;
    }

    private static void answer(final YXGameCallbackListener<Void> listener, final int code) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.callback(code, null);
            }
        });
    }

    /**
     * Null until init has run.
     */
    public static YXGameApi get() {
        return api;
    }
}
