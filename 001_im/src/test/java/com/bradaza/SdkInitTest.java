package com.bradaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.wangyi.WYSplashActivity;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.FrameworkServer;
import standin.Host;
import standin.StandInRunner;

/**
 * Program 001 from its launcher: the engine's SDK_Init through the framework, the channel and the
 * framework server stand-in, answered on initCb.
 */
@RunWith(StandInRunner.class)
public class SdkInitTest {
    private final BradaZaSDKAccessImpl bridge = new BradaZaSDKAccessImpl();

    @Before
    public void setUp() {
        Host.clear();
        UnityPlayer.currentActivity = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main looper and builds each activity the program starts, until done or 20 s. */
    private static void settle(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            }
            Thread.sleep(20);
        }
    }

    private static List<String> initCbs() {
        List<String> lines = Host.lines();
        lines.removeIf(line -> !line.contains(".initCb "));
        return lines;
    }

    private Activity player() throws Exception {
        Robolectric.buildActivity(WYSplashActivity.class).setup();
        settle(() -> UnityPlayer.currentActivity != null);
        return UnityPlayer.currentActivity;
    }

    @Test
    public void initResultWaitsForTheEngineObjectAndIsSentOnce() throws Exception {
        bridge.SDK_Init(player());
        settle(() -> GCGlobalConfig.getInstance().getIsInitStatus());
        assertTrue(initCbs().isEmpty());

        bridge.setUnityGameObjectName("Main");
        bridge.setUnityGameObjectName("Main");
        assertEquals(1, initCbs().size());
        assertTrue(initCbs().get(0), initCbs().get(0).startsWith("Main.initCb {\"code\":0,"));
    }

    @Test
    public void loginDisabledConfigShowsADialogAndHoldsTheInitResultBack() throws Exception {
        FrameworkServer.GAMES.get("301").put("enableLogin", "0");
        FrameworkServer.GAMES.get("301").put("loginDisableMsg", "停服维护中");
        try {
            bridge.setUnityGameObjectName("Main");
            bridge.SDK_Init(player());
            settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals("停服维护中", shadowOf(dialog).getMessage().toString());
            assertFalse(shadowOf(dialog).isCancelable());
            assertTrue(initCbs().isEmpty());
        } finally {
            FrameworkServer.GAMES.get("301").put("enableLogin", "1");
        }
    }
}
