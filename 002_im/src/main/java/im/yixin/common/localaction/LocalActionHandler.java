/*
 * Registers the local-actions prefix as its only scheme but declines every URL, so a URL matching
 * that prefix falls through to the dispatcher's other handlers and then to its web fallback.
 */
package im.yixin.common.localaction;

import android.content.Context;
import android.net.Uri;

public class LocalActionHandler extends UrlHandler {
    public static final String LOCAL_ACTIONS_PREFIX = "yixin://local_actions/";

    private static final String USER_INFO_ACTION = "user_info";
    private static final String FRIEND_LIST_ACTION = "friend_list";

    @Override
    public boolean handle(Context context, String scheme, Uri uri, boolean outApp) {
        // Returning false tells UrlDispatcher.dispatch to keep looking for a handler.
        return false;
    }

    @Override
    protected String[] getSchemes() {
        return new String[]{ LOCAL_ACTIONS_PREFIX };
    }
}
