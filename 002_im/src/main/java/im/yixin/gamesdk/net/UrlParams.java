/*
 * Adds the shared identity parameters to a Uri.Builder, a Map, or both: game id, access token,
 * OAuth source and, for URS sources, the URS init id and key. Both public entry points go through
 * appendAllParams, so URLs and form maps get the same set of parameters.
 */
package im.yixin.gamesdk.net;

import android.net.Uri;
import android.text.TextUtils;

import im.yixin.common.log.Logger;
import im.yixin.gamesdk.authorization.AuthManager;
import im.yixin.gamesdk.authorization.TokenManager;
import im.yixin.gamesdk.authorization.UrsAuthManager;
import im.yixin.gamesdk.authorization.source.OAuthSource;
import im.yixin.gamesdk.authorization.source.OAuthSources;
import im.yixin.gamesdk.meta.MetaInfo;
import im.yixin.gamesdk.request.HttpRequest2;

import java.util.Map;

public class UrlParams {

    public static void appendParams(Uri.Builder builder) {
        appendAllParams(builder, null);
    }

    private static void appendAllParams(Uri.Builder builder, Map<String, String> map) {
        appendParam("game_id", MetaInfo.getGameId(), builder, map);
        // The same game id is sent under both key spellings.
        appendParam("gameId", MetaInfo.getGameId(), builder, map);
        TokenManager manager = AuthManager.getInstance().getTokenManager();
        if (manager != null) {
            String accessToken = manager.getToken();
            // Only "***" or an empty string is logged, never the token itself.
            Logger.debug(HttpRequest2.class, "append token:" + (TextUtils.isEmpty(accessToken) ? "" : "***"));
            appendParam("access_token", manager.getToken(), builder, map);
            OAuthSource state = manager.getTokenState();
            if (state != null) {
                appendParam("oauth_source", state.getPrimary(), builder, map);
                appendParam("oauth_source_secondary", state.getSecondary(), builder, map);
                // The URS init id and key are added only when the token state is a URS source.
                if (OAuthSources.isUrsSource(state)) {
                    appendParam("urs_init_id", UrsAuthManager.getInstance().getConfig().getId(), builder, map);
                    appendParam("urs_init_key", UrsAuthManager.getInstance().getConfig().getKey(), builder, map);
                }
            }
        }
    }

    /**
     * A pair with an empty key or value is skipped entirely, so missing values never appear as
     * empty parameters; for example, no token means no access_token key. When a key repeats,
     * map.put replaces the earlier value.
     */
    private static void appendParam(String key, String value, Uri.Builder builder, Map<String, String> map) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (TextUtils.isEmpty(value)) {
            return;
        }

        if (builder != null) {
            builder.appendQueryParameter(key, value);
        }

        if (map != null) {
            map.put(key, value);
        }
    }

    public static void addParamsToMap(Map<String, String> map) {
        appendAllParams(null, map);
    }
}
