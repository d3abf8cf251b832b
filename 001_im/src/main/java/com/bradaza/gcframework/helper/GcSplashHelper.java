/*
 * Puts the game's splash picture, looked up by resource name at run time, full screen over the
 * activity, then calls back on the main thread after two seconds. When there is no such picture
 * the callback still comes, with no delay. release removes a callback that has not run yet.
 */
package com.bradaza.gcframework.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Shows the game's splash picture (drawable "gc_splash", when the game ships one) for SPLASH_TIME,
 * then tells the splash activity it is over; without a picture it is over at once.
 */
public class GcSplashHelper {
    private static final long SPLASH_TIME = 2000;
    private static GcSplashHelper instance;
    private Handler handler;
    private Runnable finish;

    public interface GcSplashCompleteCallback {
        void onFinished();
    }

    public static synchronized GcSplashHelper getInstance() {
        if (instance == null) {
            instance = new GcSplashHelper();
        }
        return instance;
    }

    public void show(Activity activity, final GcSplashCompleteCallback callback) {
        long time = 0;
        // getIdentifier returns 0 when the package has no drawable of that name; the view is then
        // skipped and time stays 0.
        int splash = activity.getResources().getIdentifier("gc_splash", "drawable", activity.getPackageName());
        if (splash != 0) {
            ImageView view = new ImageView(activity);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setImageResource(splash);
            activity.setContentView(view);
            time = SPLASH_TIME;
        }
        handler = new Handler(Looper.getMainLooper());
        finish = new Runnable() {
            @Override
            public void run() {
                callback.onFinished();
            }
        };
        // Even a 0 ms delay is posted to the main looper, so when show runs on the main thread the
        // callback comes after show returns, not inside it.
        handler.postDelayed(finish, time);
    }

    /**
     * Only the last show's callback can be removed, since each show overwrites handler and finish.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacks(finish);
            handler = null;
        }
    }
}
