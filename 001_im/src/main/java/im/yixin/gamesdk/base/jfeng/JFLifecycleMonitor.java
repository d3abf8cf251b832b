/*
 * Forwards each activity and application lifecycle callback one-to-one to the YxSdk instance
 * obtained from the proxy that JFMonitor holds. No method checks readiness or a null proxy, so
 * registerApiProxy must run before the first callback arrives, or the call throws
 * NullPointerException. All calls keep the same name on YxSdk except the two application-level
 * ones, which map to appOnCreate and appAttachBaseContext.
 */
package im.yixin.gamesdk.base.jfeng;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import im.yixin.gamesdk.base.intef.ILifecycleMonitor;

/**
 * 继峰生命周期代理类
 */
public class JFLifecycleMonitor extends JFMonitor implements ILifecycleMonitor {

    @Override
    public void onCreate(Activity activity) {
        proxy.getChannelApi().onCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        proxy.getChannelApi().onStart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        proxy.getChannelApi().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        proxy.getChannelApi().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        proxy.getChannelApi().onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        proxy.getChannelApi().onDestroy(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        proxy.getChannelApi().onRestart(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        proxy.getChannelApi().onNewIntent(activity, intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Has no activity argument, so the channel is told only the focus state.
        proxy.getChannelApi().onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onBackPressed(Activity activity) {
        proxy.getChannelApi().onBackPressed(activity);
    }

    @Override
    public void onConfigurationChanged(Application app, Configuration newConfig) {
        // Takes the Application rather than an activity, matching the call YXApplication makes on
        // YxSdk.
        proxy.getChannelApi().onConfigurationChanged(app, newConfig);
    }

    @Override
    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        proxy.getChannelApi().onRequestPermissionsResult(context, requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        proxy.getChannelApi().onActivityResult(context, requestCode, resultCode, data);
    }

    @Override
    public void onAppCreate(Application app, Context base) {
        // The arguments keep their order: the application first, then the base context.
        proxy.getChannelApi().appOnCreate(app, base);
    }

    @Override
    public void onAttachBaseContext(Context base) {
        proxy.getChannelApi().appAttachBaseContext(base);
    }
}
