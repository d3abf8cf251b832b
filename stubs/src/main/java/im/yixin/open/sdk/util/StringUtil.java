package im.yixin.open.sdk.util;

import android.net.Uri;
import android.os.Bundle;

/**
 * Stand-in (YX open SDK): string helpers.
 */
public class StringUtil {

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * The query parameters of a URL, one Bundle entry each.
     */
    public static Bundle parseUrl(String url) {
        Bundle bundle = new Bundle();
        Uri uri = Uri.parse(url);
        for (String name : uri.getQueryParameterNames()) {
            bundle.putString(name, uri.getQueryParameter(name));
        }
        return bundle;
    }
}
