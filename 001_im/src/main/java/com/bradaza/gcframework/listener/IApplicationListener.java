/*
 * Lets a channel adapter follow the host Application: creation with the game's metadata string,
 * base-context attach, configuration changes and memory pressure.
 */
package com.bradaza.gcframework.listener;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * A channel's hooks into the host Application's lifecycle.
 */
public interface IApplicationListener {
    void onProxyCreate(Application app, Context base, String gameMetaData);

    void onProxyAttachBaseContext(Application app, Context base);

    void onProxyConfigurationChanged(Configuration newConfig);

    void onProxyOnLowMemory();

    void onProxyOnTrimMemory(int level);
}
