/*
 * Claims URLs that begin with the SDK host from SdkConfig and opens them in the in-app web view,
 * passing the dispatcher's out flag on unchanged.
 */
package im.yixin.common.localaction;

import android.content.Context;
import android.net.Uri;

import im.yixin.common.web.UrlLauncher;
import im.yixin.gamesdk.net.SdkConfig;

public class SdkUrlHandler extends UrlHandler {

    private final static String SDK_SCHEME = SdkConfig.host;

    @Override
    public boolean handle(Context context, String scheme, Uri uri, boolean outApp) {
        // The dispatcher passes the map key it matched, so this holds whenever the URL matched
        // this handler's own entry.
        if (!scheme.equals(SDK_SCHEME)) {
            return false;
        }

        UrlLauncher.openUrlInApp(context, uri.toString(), outApp);
        return true;
    }

    @Override
    protected String[] getSchemes() {
        return new String[]{ SDK_SCHEME };
    }
}
