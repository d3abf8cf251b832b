package com.bradaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.bradaza.gcframework.global.GCGlobalConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.FrameworkServer;
import standin.StandInRunner;

/**
 * Program 001 from its launcher: the engine's SDK_Init through the framework, the channel and the
 * framework server stand-in, answered on initCb.
 */
@RunWith(StandInRunner.class)
public class SdkInitTest extends Program001Support {

    @Test
    public void initResultWaitsForTheEngineObjectAndIsSentOnce() throws Exception {
        // SDK_Init runs before any engine object is named, so a finished init must not send initCb
        // yet.
        bridge.SDK_Init(player());
        settle(() -> GCGlobalConfig.getInstance().getIsInitStatus());
        assertTrue(sent("initCb").isEmpty());

        bridge.setUnityGameObjectName("Main");
        // Naming the object twice still yields exactly one initCb; the second call must not resend
        // it.
        bridge.setUnityGameObjectName("Main");
        assertEquals(1, sent("initCb").size());
        assertTrue(sent("initCb").get(0), sent("initCb").get(0).startsWith("Main.initCb {\"code\":0,"));
    }

    @Test
    public void loginBeforeInitShowsTheNotInitialisedDialog() throws Exception {
        // a new process: nothing initialised yet
        GCGlobalConfig.getInstance().setIsInitStatus(false);
        GCGlobalConfig.getInstance().setActivityContext(null);
        bridge.setUnityGameObjectName("Main");
        // The object is named but SDK_Init is never called, so the login meets the reset init
        // state.
        bridge.SDK_Login(player(), "default");
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("未初始化", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(sent("loginCb").isEmpty());
    }

    @Test
    public void loginDisabledConfigShowsADialogAndHoldsTheInitResultBack() throws Exception {
        // Closes login for game "301" with this message; the finally block restores enableLogin to
        // "1" for later tests.
        FrameworkServer.closeLogin("301", "停服维护中");
        try {
            bridge.setUnityGameObjectName("Main");
            bridge.SDK_Init(player());
            settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals("停服维护中", shadowOf(dialog).getMessage().toString());
            // The dialog cannot be dismissed by cancel, and initCb stays unsent while it shows.
            assertFalse(shadowOf(dialog).isCancelable());
            assertTrue(sent("initCb").isEmpty());
        } finally {
            FrameworkServer.GAMES.get("301").put("enableLogin", "1");
        }
    }
}
