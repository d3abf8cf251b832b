/*
 * Opens URLs that start with the API base URL in the web launcher. It passes along whether the
 * page should open inside the SDK, and reports any other key as unhandled.
 */
package im.yixin.common.dispatch;

import android.content.Context;
import android.net.Uri;

import im.yixin.common.web.WebLauncher;
import im.yixin.gamesdk.network.ApiUrls;

/**
 * 系统业务内部跳转
 * <p/>
 * 注册请见{@link Router#registerDefaults()}
 */
public class GameSdkUriHandler extends UriHandler {

    private static final String BASE_URL = ApiUrls.baseUrl;

    @Override
    public boolean handle(Context context, String scheme, Uri uri, boolean isInternal) {
        if (scheme.equals(BASE_URL)) {
            WebLauncher.open(context, uri.toString(), isInternal);
            return true;
        }

        return false;
    }

    @Override
    protected String[] getSchemes() {
        return new String[]{BASE_URL};
    }
}
