/*
 * Adds the common game and login parameters to outgoing requests, either as query parameters on a
 * Uri.Builder or as entries in a map. Both public methods go through appendAllParams with the
 * other target set to null. appendParam drops any pair whose key or value is empty.
 */
package im.yixin.gamesdk.network;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.loginapi.NEConfig;

import im.yixin.common.log.Logger;
import im.yixin.gamesdk.authorization.LoginManager;
import im.yixin.gamesdk.authorization.TokenEntryManager;
import im.yixin.gamesdk.authorization.source.OAuthSource;
import im.yixin.gamesdk.authorization.source.OAuthSources;
import im.yixin.gamesdk.meta.MetaInfo;
import im.yixin.gamesdk.f.request.ApiRequestTask;

import java.util.Map;

/**
 * url参数生成工具
 * <p/>
 */
public class UrlParams {

    /**
     * 追加公共参数
     */
    public static void appendCommonParams(Uri.Builder builder) {
        appendAllParams(builder, null);
    }

    /**
     * 追加公共参数
     *
     * @param extraParams 待追加参数
     */
    public static void appendCommonParamsMap(Map<String, String> extraParams) {
        // The given map is modified in place. Passing null writes nothing, because the URI target
        // is null as well.
        appendAllParams(null, extraParams);
    }

    private static void appendAllParams(Uri.Builder uriBuilder, Map<String, String> extraParams) {
        String gameId = MetaInfo.getGameId();
        appendParam("game_id", gameId, uriBuilder, extraParams);
        // The same game id is sent under two key names.
        appendParam("gameId", gameId, uriBuilder, extraParams);
        TokenEntryManager tokenEntry = LoginManager.getInstance().getLoginStatus();
        // Without a login status only the game id keys are written. For example, game id "g1"
        // produces ?game_id=g1&gameId=g1.
        if (tokenEntry != null) {
            Logger.debug(ApiRequestTask.class, "append token");
            appendParam("access_token", tokenEntry.getToken(), uriBuilder, extraParams);
            OAuthSource authType = tokenEntry.getAuthType();
            if (authType != null) {
                appendParam("oauth_source", authType.getPrimary(), uriBuilder, extraParams);
                appendParam("oauth_source_secondary", authType.getSecondary(), uriBuilder, extraParams);
                // The URS init id and key are added only when the auth type is a URS source.
                if (OAuthSources.isUrs(authType)) {
                    appendParam("urs_init_id", NEConfig.getId(), uriBuilder, extraParams);
                    appendParam("urs_init_key", NEConfig.getKey(), uriBuilder, extraParams);
                }
            }
        }
    }

    /**
     * 安全地拼接一个键值对，key或者value为空的时候不拼
     *
     * @param extraParams 附加的参数
     */
    private static void appendParam(String key, String value, Uri.Builder uriBuilder, Map<String, String> extraParams) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        // Both targets can receive the pair, but the public methods always pass just one of them.
        if (uriBuilder != null) {
            uriBuilder.appendQueryParameter(key, value);
        }
        if (extraParams != null) {
            // put replaces any value the map already holds for this key.
            extraParams.put(key, value);
        }
    }
}
