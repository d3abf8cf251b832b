/*
 * Drives the script's handler messages against a started game and checks what reaches Android and
 * Lua. post sends a message number with an optional entry, then runs the main looper until it is
 * idle, so handlers, dialogs and receivers have run before the asserts. Device stands in for
 * battery, network, installed apps, storage and answers to started activities, while Game and Host
 * record the Lua calls. Message 2 registers the state receivers and 3 removes them. Messages 1, 5,
 * 6 and 7 open settings, the clipboard, a link and another app, and 4 starts the photo flow.
 */
package com.netease.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import com.netease.util.BatteryUtil;
import com.netease.util.Clipboard;
import com.netease.wjdld.AppActivity;
import com.netease.wjdld.Game;

import java.io.File;

import launch.Device;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Host;
import standin.StandInRunner;

/** The game's script posts GameHandler messages 1-7; the photo it asks for comes back through results 4/5/6. */
@RunWith(StandInRunner.class)
public class GameHandlerTest {
    /**
     * Given to Device.post with every message to name where the handler is taken from.
     */
    private static final String HANDLER = "com.netease.wjdld.AppActivity.getGameHandler";
    private AppActivity game;

    @Before
    public void start() {
        game = Game.start().get();
    }

    @Test
    public void deviceStateReceiversReportBatteryAndNetworkUntilUnregistered() throws Exception {
        post("2", null);
        Device.battery(game, "80", "charging");
        Device.network(game, "wifi");
        // Idling delivers the battery and network broadcasts before the values are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(80, BatteryUtil.getBatteryLevel());
        assertTrue(BatteryUtil.getBatteryCharging());
        // signal is 0 because no phone signal was reported in this test.
        assertEquals("nativeCallLua(cb_network_state_changed, {\\\"type\\\":\\\"wifi\\\",\\\"signal\\\":0})",
                Game.heard("cb_network_state_changed"));

        post("3", null);
        // Cleared after message 3, so only lines produced by the later network change would be
        // counted, and none are expected.
        Host.clear();
        Device.network(game, "none");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, Host.lines().size());
    }

    @Test
    public void settingsClipboardLinksAndOtherAppsOpenFromMessages() throws Exception {
        post("1", null);
        assertEquals(Settings.ACTION_SETTINGS, Game.started(game).getAction());
        post("5", "data=room 8");
        assertEquals("room 8", Clipboard.getText());

        post("6", "url=https://example.com/rules");
        // With no app that handles https installed, nothing starts; the same message works once
        // Device.install adds one.
        assertNull(Game.started(game));
        Device.install(game, "com.example.browser", "https");
        post("6", "url=https://example.com/rules");
        assertEquals("https://example.com/rules", Game.started(game).getDataString());
        post("7", "platform=com.example.browser");
        assertEquals("com.example.browser", Game.started(game).getComponent().getPackageName());
    }

    @Test
    public void aPickedPhotoIsCroppedAndSavedForTheLuaFunction() throws Exception {
        post("4", "luaFunc=int:7");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Item 0 is the gallery. Each answer completes the pending activity: first the pick, which
        // then starts the crop.
        assertEquals("android.intent.action.PICK answered", Device.answer(game));
        assertEquals("com.android.camera.action.CROP answered", Device.answer(game));
        JSONObject saved = saved(7);
        assertEquals(1, saved.getInt("status"));
        assertTrue(new File(saved.getString("filePath")).length() > 0);
    }

    @Test
    public void aPhotoIsTakenOnlyWithTheSdCardMounted() throws Exception {
        post("4", "luaFunc=int:8");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Storage is not mounted at first, so taking a photo stops at the toast.
        assertEquals(game.getString(com.netease.sr101.R.string.sr_invalid_sdcard), ShadowToast.getTextOfLatestToast());

        Device.storage(Environment.MEDIA_MOUNTED);
        post("4", "luaFunc=int:8");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE + " answered", Device.answer(game));
        assertEquals("com.android.camera.action.CROP answered", Device.answer(game));
        assertEquals(1, saved(8).getInt("status"));
    }

    private static void post(String what, String entry) throws Exception {
        Device.post(HANDLER, what, entry);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject saved(int luaFunc) throws Exception {
        String call = Game.heard("callLuaFunctionWithString(" + luaFunc + ", ");
        // Cuts from the first '{' to just before the closing ')', e.g.
        // "callLuaFunctionWithString(7, {…})" gives "{…}".
        return new JSONObject(call.substring(call.indexOf('{'), call.length() - 1));
    }
}
