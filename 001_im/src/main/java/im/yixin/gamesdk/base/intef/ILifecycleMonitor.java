/*
 * Lists the Activity and Application callbacks that a game forwards to the SDK, one method per
 * callback. Most of them take the Activity that received the callback. onWindowFocusChanged takes
 * only the focus flag, onConfigurationChanged and onAppCreate take the Application, and
 * onAttachBaseContext takes only the base context.
 */
package im.yixin.gamesdk.base.intef;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * 生命周期监听，游戏主Activity及Application的回调需转发至此
 */
public interface ILifecycleMonitor {

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onWindowFocusChanged(boolean hasFocus);

    void onBackPressed(Activity activity);

    /**
     * Takes the Application rather than an Activity, so the configuration change is seen at app
     * level.
     */
    void onConfigurationChanged(Application app, Configuration newConfig);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onAppCreate(Application app, Context base);

    void onAttachBaseContext(Context base);
}
