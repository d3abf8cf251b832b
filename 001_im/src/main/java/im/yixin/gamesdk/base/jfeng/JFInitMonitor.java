/*
 * Handles game exit by passing the activity to exitLogin on the channel API through the inherited
 * proxy.
 */
package im.yixin.gamesdk.base.jfeng;

import android.app.Activity;

import im.yixin.gamesdk.base.template.InitBaseMonitor;

public class JFInitMonitor extends InitBaseMonitor {

    @Override
    public void exit(Activity activity) {
        proxy.getChannelApi().exitLogin(activity);
    }

}
