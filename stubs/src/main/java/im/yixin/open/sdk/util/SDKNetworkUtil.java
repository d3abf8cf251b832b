package im.yixin.open.sdk.util;

import android.content.Context;
import android.webkit.CookieManager;

/**
 * Stand-in (YX open SDK): network helpers.
 */
public class SDKNetworkUtil {

    /**
     * Forgets the web cookies, so an OAuth page starts a new session.
     */
    public static void clearCookies(Context context, String url) {
        CookieManager.getInstance().removeAllCookies(null);
    }
}
