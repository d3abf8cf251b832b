/*
 * Keeps the current token entry in memory and in SdkPrefs. getLoginStatus loads the saved JSON,
 * caches it and rates it 0 to 3 by source and age. verifyToken renews it, either by requesting a
 * new token keyed by the stored refresh token or through the refresh endpoint, depending on the
 * source; fetchTokenByCode exchanges an auth code. Every network path ends in createTokenCallback,
 * which saves a successful result and reduces the outcome to 0 or 1 for the caller.
 */
package im.yixin.gamesdk.authorization;

import android.text.TextUtils;

import im.yixin.common.log.Logger;
import im.yixin.gamesdk.api.YXGameApi;
import im.yixin.gamesdk.api.YXGameApiFactory;
import im.yixin.gamesdk.api.YXGameCallbackListener;
import im.yixin.gamesdk.authorization.source.OAuthSource;
import im.yixin.gamesdk.authorization.source.OAuthSources;
import im.yixin.gamesdk.authorization.model.TokenInfo;
import im.yixin.gamesdk.cache.SdkPrefs;
import im.yixin.gamesdk.net.SdkConfig;
import im.yixin.gamesdk.net.TaskRunner;
import im.yixin.gamesdk.parser.ResultParsers;
import im.yixin.gamesdk.request.HttpRequest2;

import org.json.JSONException;

public class TokenManager {

    /**
     * Set from prefs by getLoginStatus or from a network result; null after clearTokenEntry.
     */
    private TokenInfo tokenEntry;

    /**
     * Parses with the entry's own source, so the renewed entry keeps that source.
     */
    private void refreshToken(TokenInfo info, YXGameCallbackListener<TokenInfo> listener) {
        HttpRequest2.HttpRequestBuilder<TokenInfo> builder = new HttpRequest2.HttpRequestBuilder<TokenInfo>();
        builder.setUrl(SdkConfig.Urls.accessTokenUrl(info.getRefreshToken(), true));
        builder.setParser(ResultParsers.authorizationModelParser(info.getSource()));
        builder.setListener(listener);
        TaskRunner.submitBuilder(builder);
    }

    /**
     * verifyToken passes true with the stored refresh token, fetchTokenByCode passes false with
     * the auth code; game id and secret come from the API instance.
     */
    private void requestToken(boolean param, String parma, YXGameCallbackListener<TokenInfo> listener) {
        YXGameApi api = YXGameApiFactory.get();
        String gameId = api.getGameId();
        String gameSecret = api.getGameSecret();
        String url = SdkConfig.Urls.oauthTokenUrl(param, gameId, gameSecret, parma);
        HttpRequest2.HttpRequestBuilder<TokenInfo> builder = new HttpRequest2.HttpRequestBuilder<TokenInfo>();
        builder.setUrl(url);
        builder.setListener(listener);
        builder.setParser(ResultParsers.authResultParser());
        TaskRunner.submitBuilder(builder);
    }

    /**
     * Success needs code 0 and a non-null result, which is stored and saved before the listener
     * hears 0; any failure leaves the entry unchanged and reports 1.
     */
    private YXGameCallbackListener<TokenInfo> createTokenCallback(final YXGameCallbackListener<Void> listener) {
        return new YXGameCallbackListener<TokenInfo>() {
            @Override
            public void callback(int code, TokenInfo result) {
                if (code == 0 && result != null) {
                    updateTokenEntry(result, true);
                    if (listener != null) {
                        listener.callback(0, null);
                    }
                } else if (listener != null) {
                    listener.callback(1, null);
                }
            }
        };
    }

    /**
     * @return 0: token valid, 1: no token, 2: token needs refresh, 3: token expired
     */
    public int getLoginStatus() {
        final String json = SdkPrefs.getToken();
        if (TextUtils.isEmpty(json)) {
            // Missing or empty saved JSON means no token.
            return 1;
        }

        try {
            TokenInfo tokenEntry = TokenInfo.fromJson(json);
            if (tokenEntry == null) {
                return 1;
            }

            // Cached without writing back, since it was just read from prefs.
            updateTokenEntry(tokenEntry, false);

            OAuthSource authSource = tokenEntry.getSource();
            // Only a null source or one isYixin accepts is checked for age; staleness is tested
            // first, so a token both stale and near expiry gets 3. Other sources count as valid.
            if (authSource == null || OAuthSources.isYixin(authSource)) {
                long savetime = SdkPrefs.getTokenSaveTime();
                long now = System.currentTimeMillis();
                if (tokenEntry.isStale(now, savetime)) {
                    return 3;
                } else if (tokenEntry.isNearExpiry(now, savetime)) {
                    return 2;
                }
            } else if (OAuthSources.isUrsSource(authSource)) {
                // init urs if token is validate
                UrsAuthManager.initInstance();
            }

            return 0;
        } catch (JSONException e) {
            clearTokenEntry();
            Logger.error(TokenManager.class, "load token entry fail", e);
            return 1;
        }
    }

    /**
     * Expects getLoginStatus to have cached an entry. A source that is neither null, isYixin nor
     * isCloudMusic sends no request, and the listener is never called.
     */
    void verifyToken(YXGameCallbackListener<Void> listener) {
        TokenInfo tokenEntry = getTokenEntry();
        OAuthSource tokenState = tokenEntry.getSource();
        YXGameCallbackListener<TokenInfo> callback = createTokenCallback(listener);

        if (tokenState == null || OAuthSources.isYixin(tokenState)) {
            requestToken(true, getUserId(), callback);
        } else if (OAuthSources.isCloudMusic(tokenState)) {
            refreshToken(tokenEntry, callback);
        }
    }

    void fetchTokenByCode(String result, YXGameCallbackListener<Void> listener) {
        YXGameCallbackListener<TokenInfo> callback = createTokenCallback(listener);
        requestToken(false, result, callback);
    }

    /**
     * With isSave false only memory changes; true also writes the JSON, or an empty string for
     * null.
     */
    public void updateTokenEntry(TokenInfo tokenEntry, boolean isSave) {
        this.tokenEntry = tokenEntry;
        if (this.tokenEntry != null) {
            final String tokenStr = this.tokenEntry.toString();
            Logger.info(TokenManager.class, "updateTokenEntry :" + tokenStr);
        }

        if (!isSave) {
            return;
        }

        //保存新Token
        final String json = this.tokenEntry == null ? "" : this.tokenEntry.toJson();
        SdkPrefs.setToken(json);
    }


    /**
     * 清除缓存的Token值
     */
    public void clearTokenEntry() {
        updateTokenEntry(null, true);
    }

    public TokenInfo getTokenEntry() {
        return tokenEntry;
    }

    public String getToken() {
        if (tokenEntry == null) return null;
        return tokenEntry.getAccessToken();
    }

    /**
     * Returns the entry's refresh token, which verifyToken sends as the request parameter.
     */
    public String getUserId() {
        if (tokenEntry == null) return null;
        return tokenEntry.getRefreshToken();
    }

    public OAuthSource getTokenState() {
        if (tokenEntry == null) return null;
        return tokenEntry.getSource();
    }
}
