/*
 * Forwards each host activity and application lifecycle event to the delegate SDK's lifecycle
 * monitor, logging it first. For the main activity's create, start, resume, pause, stop and
 * restart events, it also records the call with ApiChecker. onStart and onResume look the monitor
 * up through the proxy on every call; every other event uses the monitor cached when bindProxy
 * ran. bindProxy must come before any event, since both fields are null until then.
 */
package im.yixin.gamesdk.impl.monitor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import im.yixin.gamesdk.base.intef.ILifecycleMonitor;
import im.yixin.gamesdk.base.intef.IProxyBinder;
import im.yixin.gamesdk.base.intef.YXSDKApi;
import im.yixin.gamesdk.util.ApiChecker;
import im.yixin.gamesdk.util.YXLogUtil;

public class LifecycleMonitorImpl implements ILifecycleMonitor, IProxyBinder {
    /**
     * Delegate monitor, captured once at binding and used by every event except onStart and
     * onResume.
     */
    private ILifecycleMonitor realMonitor;
    /**
     * Bound delegate; onStart and onResume fetch its monitor on each call.
     */
    private YXSDKApi proxy;

    /**
     * Returns an empty string for a null activity, so logging never dereferences null. Otherwise
     * it returns the fully qualified class name, for example com.example.MainActivity.
     */
    private String getActivityName(Activity activity) {
        if (activity == null) {
            return "";
        }
        return activity.getClass().getName();
    }

    @Override
    public void onCreate(Activity act) {
        YXLogUtil.d("call onCreate of Activity [" + getActivityName(act) + "]");
        ApiChecker.getInstance().setApiMainActivityOnCreate();
        realMonitor.onCreate(act);
    }

    @Override
    public void onStart(Activity act) {
        YXLogUtil.d("call onStart of Activity [" + getActivityName(act) + "]");
        ApiChecker.getInstance().setApiMainActivityOnStart();
        proxy.getLifecycleMonitor().onStart(act);
    }

    @Override
    public void onResume(Activity act) {
        YXLogUtil.d("call onResume of Activity [" + getActivityName(act) + "]");
        ApiChecker.getInstance().setApiMainActivityOnResume();
        proxy.getLifecycleMonitor().onResume(act);
    }

    @Override
    public void onPause(Activity act) {
        YXLogUtil.d("call onPause of Activity [" + getActivityName(act) + "]");
        ApiChecker.getInstance().setApiMainActivityOnPause();
        realMonitor.onPause(act);
    }

    @Override
    public void onStop(Activity act) {
        YXLogUtil.d("call onStop of Activity [" + getActivityName(act) + "]");
        ApiChecker.getInstance().setApiMainActivityOnStop();
        realMonitor.onStop(act);
    }

    @Override
    public void onDestroy(Activity act) {
        YXLogUtil.d("call onDestroy of Activity [" + getActivityName(act) + "]");
        // onDestroy, like the intent, focus, back, configuration, permission, result and
        // application events, is not recorded with ApiChecker.
        realMonitor.onDestroy(act);
    }

    @Override
    public void onRestart(Activity act) {
        YXLogUtil.d("call onRestart of Activity [" + getActivityName(act) + "]");
        ApiChecker.getInstance().setApiMainActivityOnRestart();
        realMonitor.onRestart(act);
    }

    @Override
    public void onNewIntent(Activity act, Intent intent) {
        YXLogUtil.d(String.format(
                "call onNewIntent of Activity [%1$s] with Intent [%2$s]", getActivityName(act),
                intent)
        );
        realMonitor.onNewIntent(act, intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        YXLogUtil.d("call onWindowFocusChanged with hasFocus [" + hasFocus + "]");
        realMonitor.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onBackPressed(Activity act) {
        YXLogUtil.d("call onBackPress of Activity [" + getActivityName(act) + "]");
        realMonitor.onBackPressed(act);
    }

    @Override
    public void onConfigurationChanged(Application app, Configuration newConfig) {
        YXLogUtil.d("call onConfigurationChanged with conf [" + newConfig + "]\u2026");
        realMonitor.onConfigurationChanged(app, newConfig);
    }

    @Override
    public void onRequestPermissionsResult(Activity act, int requestCode, String[] permissions, int[] grantResults) {
        // The arrays are concatenated directly, so the log shows each array's type and hash rather
        // than its elements.
        YXLogUtil.d("call onRequestPermissionsResult of Activity [" + getActivityName(act) + "] with requestCode [" + requestCode + "], permissions " +
                "[" + permissions + "], grantResults [" + grantResults + "]");
        realMonitor.onRequestPermissionsResult(act, requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        YXLogUtil.d("call onBackPress of Activity[" + getActivityName(act)
                + "], requestCode [" + requestCode
                + "], resultCode [" + resultCode
                + "], data [" + data + "]"
        );
        realMonitor.onActivityResult(act, requestCode, resultCode, data);
    }

    @Override
    public void onAppCreate(Application app, Context context) {
        YXLogUtil.d("call onAppCreate");
        // Application-level events also go through realMonitor, so binding has to happen before
        // these application callbacks too.
        realMonitor.onAppCreate(app, context);
    }

    @Override
    public void onAttachBaseContext(Context base) {
        YXLogUtil.d("call onAttachBaseContext");
        realMonitor.onAttachBaseContext(base);
    }

    @Override
    public void bindProxy(YXSDKApi proxy) {
        this.proxy = proxy;
        // If the delegate's getter later returns a different monitor, only onStart and onResume
        // reach it; the other events keep using this cached one.
        realMonitor = proxy.getLifecycleMonitor();
    }
}
