/*
 * Robolectric tests of CloudMusicApiClient authorisation. setUp writes a signature into the app's
 * own manifest metadata, and each test calls Device.cloudMusic with a signature. startAuth then
 * runs an AuthApi whose results are collected in the results list. A matching signature must
 * launch the music app's AuthActivity and turn the broadcast code into an OK result. A different
 * one must start nothing and show the install toast.
 */
package com.netease.cloudmusic.opensdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.netease.cloudmusic.opensdk.auth.AuthApi;
import com.netease.cloudmusic.opensdk.auth.AuthResult;

import java.util.ArrayList;
import java.util.List;

import launch.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInRunner;

@RunWith(StandInRunner.class)
public class CloudMusicApiClientTest {
    private Application app;
    private final List<AuthResult> results = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Bundle trusted = new Bundle();
        // The music app's signature is compared against this value. The first test passes it in
        // uppercase and still expects success, so the comparison must ignore case.
        trusted.putString("com.netease.cloudmusic.opensdk.signature", "0a1b2c3d");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = trusted;
    }

    /** The music app as CloudMusicAuthorizer.startAuth calls it; the app answers with a code. */
    @Test
    public void aTrustedMusicAppAuthorisesAndItsCodeComesBack() {
        Device.cloudMusic(app, "0A1B2C3D");
        startAuth();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.netease.cloudmusic.activity.AuthActivity", started.getComponent().getClassName());
        assertEquals("client1", started.getStringExtra("app_id"));
        assertEquals(app.getPackageName(), started.getStringExtra("package_name"));

        app.sendBroadcast(new Intent("com.netease.cloudmusic.opensdk.action.AUTH").putExtra("code", "code1"));
        // The broadcast is delivered through the main looper, so idling it lets the pending
        // delivery run before results is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertEquals(Result.STATUS_OK, results.get(0).getStatus());
        assertEquals("code1", results.get(0).getCode());
    }

    @Test
    public void aMusicAppWithAnotherSignatureIsRefused() {
        Device.cloudMusic(app, "ffff");
        startAuth();

        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(com.netease.cloudmusic.opensdk.R.string.install_cloud_music),
                ShadowToast.getTextOfLatestToast());
    }

    private void startAuth() {
        AuthApi authApi = new AuthApi(app, null);
        // Every reported result is appended here, and the first test expects exactly one.
        authApi.registerResultCallback(results::add);
        new CloudMusicApiClient(app, "client1").callApi(authApi);
    }
}
