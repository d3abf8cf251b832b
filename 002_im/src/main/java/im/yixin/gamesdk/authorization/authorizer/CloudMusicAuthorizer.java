/*
 * Authorizes through the Cloud Music open SDK. performLogin builds an AuthApi with this object as
 * its callback and runs it through a CloudMusicApiClient created with the channel client id. The
 * SDK delivers the outcome to onResult, which stores the code and releases the callback and the
 * client.
 */
package im.yixin.gamesdk.authorization.authorizer;

import android.content.Context;
import android.support.annotation.NonNull;

import com.netease.cloudmusic.opensdk.auth.AuthApi;
import com.netease.cloudmusic.opensdk.auth.AuthResult;
import com.netease.cloudmusic.opensdk.common.CloudMusicApiClient;
import com.netease.cloudmusic.opensdk.common.Result;
import com.netease.cloudmusic.opensdk.common.ResultCallback;

import im.yixin.gamesdk.authorization.login.AuthLoginHandler;
import im.yixin.gamesdk.authorization.source.AbstractOAuthSource;
import im.yixin.gamesdk.authorization.source.OAuthSource;
import im.yixin.gamesdk.authorization.source.OAuthSources;

public class CloudMusicAuthorizer extends AuthLoginHandler implements ResultCallback {

    private AuthApi authApi;

    private CloudMusicApiClient apiClient;

    private boolean authorized;

    private String authCode;

    public CloudMusicAuthorizer(AbstractOAuthSource source) {
        super(source);
    }

    @Override
    public void performLogin(Context context) {
        authApi = new AuthApi(context, null);
        authApi.registerResultCallback(this);

        apiClient = new CloudMusicApiClient(context, getAppInfo().getClientId());
        apiClient.callApi(authApi);
    }

    @Override
    public void onResult(@NonNull Result result) {
        // Every delivered Result is cast to AuthResult, so any other Result type would throw
        // ClassCastException here.
        onAuthResult((AuthResult) result);
    }

    public void onAuthResult(@NonNull AuthResult result) {
        // Set to true even when the result carries a null code.
        authorized = true;
        authCode = result.getCode();
        authApi.unregisterResultCallback();
        apiClient = null;
    }

    @Override
    public boolean isAvailable() {
        // authApi is never cleared, so once performLogin has run this stays true, even after a
        // result or cancel.
        return authApi != null;
    }

    @Override
    public boolean isAuthorized() {
        return authorized;
    }

    @Override
    public String getChannelName() {
        return authCode;
    }

    @Override
    public void cancel() {
        authorized = false;
        authCode = null;
        // The null check covers cancel being called before any performLogin.
        if (authApi != null) {
            authApi.unregisterResultCallback();
        }
        apiClient = null;
    }

    @Override
    public OAuthSource getSession() {
        return OAuthSources.CLOUD_MUSIC;
    }
}
