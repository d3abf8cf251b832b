/*
 * Registers the local-actions prefix but declines every URI, since handle always returns false.
 * Matching URLs therefore count as unhandled unless something after it in dispatch accepts them.
 */
package im.yixin.common.dispatch;

import android.content.Context;
import android.net.Uri;

/**
 * 本地URI处理
 * <p/>
 * 注册请见{@link Router#registerDefaults()}
 */
public class LocalUriHandler extends UriHandler {

    public static final String LOCAL_ACTIONS_PREFIX = "yixin://local_actions/";

    private static final String USER_INFO_KEY = "user_info";

    private static final String FRIEND_LIST_KEY = "friend_list";

    @Override
    public boolean handle(Context context, String scheme, Uri uri, boolean isInternal) {
        return false;
    }

    @Override
    protected String[] getSchemes() {
        return new String[]{LOCAL_ACTIONS_PREFIX};
    }
}
