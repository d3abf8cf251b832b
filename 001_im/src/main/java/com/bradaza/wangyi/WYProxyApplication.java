/*
 * Passes the framework's proxy Application events on to the Yixin SDK's Application base class, so
 * the SDK's create, attach, configuration and memory handling run. The Application and game
 * metadata arguments are not used.
 */
package com.bradaza.wangyi;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.bradaza.gcframework.listener.IApplicationListener;

import im.yixin.gamesdk.base.YXApplication;

public class WYProxyApplication extends YXApplication implements IApplicationListener {
    @Override
    public void onProxyCreate(Application app, Context base, String gameMetaData) {
        super.onCreate();
    }

    @Override
    public void onProxyAttachBaseContext(Application app, Context base) {
        // Only the base context is handed to the superclass; the app argument is ignored.
        super.attachBaseContext(base);
    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onProxyOnLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onProxyOnTrimMemory(int level) {
        super.onTrimMemory(level);
    }
}
