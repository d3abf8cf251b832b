/*
 * Forwards application start-up callbacks to the YxSdk singleton. attachBaseContext, onCreate and
 * onConfigurationChanged each call the superclass first and then the matching YxSdk method, and
 * onCreate also registers the application with ApiChecker before YxSdk sees it.
 */
package im.yixin.gamesdk.base;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.util.Log;

import im.yixin.gamesdk.util.ApiChecker;
import im.yixin.sdk.YxApplication;
import im.yixin.sdk.YxSdk;

/**
 * 小游戏在AndroidManifest中指定的Application
 */
public class YXApplication extends YxApplication {

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Log.i("YXGameSDK", "YXApplication attachBaseContext");
        //这是一个很关键的方法
        YxSdk.getInstance().appAttachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before YxSdk.appOnCreate, which receives this object as both the application and
        // the context.
        ApiChecker.getInstance().setApiApplication();
        Log.i("YXGameSDK", "YXApplication onCreated");
        YxSdk.getInstance().appOnCreate(this,this);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        YxSdk.getInstance().onConfigurationChanged(this, newConfig);
    }
}
