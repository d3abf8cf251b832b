/*
 * After the base application's own setup, initialises YvLoginInit with this application and an app
 * id.
 */
package com.mg4.fg;

import com.dralato.release.YYSDKApplication;
import com.yunva.im.sdk.lib.YvLoginInit;

public class Application extends YYSDKApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        YvLoginInit.initApplicationOnCreate(this, "YOUR_YUNVA_APP_ID");
    }
}
