/*
 * Has Device.yixinSends deliver what the YX app would to YXEntryActivity, then checks what Lua
 * hears on cb_sdk_login_done or which activity the entry starts. Error codes become login codes,
 * and a code issued by GameSdkServer logs the player in. A code it never issued opens the SDK's
 * login selector, and a message request brings AppActivity to the front.
 */
package com.netease.wjdld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.netease.chengduqipai.yixin.yxapi.YXEntryActivity;

import im.yixin.gamesdk.authorization.activity.LoginSelectorActivity;

import launch.Device;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.GameSdkServer;
import standin.StandInRunner;

/** What the YX app sends the entry activity: its login answers end at Lua, its message request brings the game up. */
@RunWith(StandInRunner.class)
public class YXEntryTest extends GameTestSupport {
    /**
     * The game id shared by Device.yixinSends and GameSdkServer.authorize, so an issued code
     * belongs to this game.
     */
    private static final String GAME = "ga1004wjdld";

    private YXEntryActivity yixinSends(String errCode, String code) {
        // The device's delivery makes the game start the entry activity, which is opened with that
        // intent.
        Device.yixinSends(game, GAME, errCode, code);
        return open(YXEntryActivity.class, started(game, YXEntryActivity.class));
    }

    @Test
    public void theYXAppsAnswersReachLuaAndItsMessageBringsTheGameToTheFront() {
        startGame();
        settle(() -> lua("cb_sdk_init_finish") != null);
        // Error -2 finishes the entry at once, and Lua gets code 1.
        assertTrue(yixinSends("-2", null).isFinishing());
        assertTrue(lua("cb_sdk_login_done").startsWith("{\\\"code\\\":1,"));
        yixinSends("-4", null);
        // Error -4 becomes code 10.
        assertTrue(lua("cb_sdk_login_done").startsWith("{\\\"code\\\":10,"));

        GameSdkServer.bindMobile("p004");
        // A code issued for p004 once its mobile is bound; the login needs a server round trip,
        // hence the settle.
        yixinSends("0", GameSdkServer.authorize(GAME, "p004"));
        settle(() -> lua("cb_sdk_login_done").startsWith("{\\\"code\\\":0,\\\"uid\\\":\\\"p004\\\""));

        YXEntryActivity entry = yixinSends("show", "hello");
        Intent front = started(entry, AppActivity.class);
        // Both flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, front.getFlags());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void aCodeTheServerNeverIssuedOpensTheGameSdksLoginScreenAndLuaHearsNoLogin() {
        startGame();
        settle(() -> lua("cb_sdk_init_finish") != null);
        // A code that authorize never issued makes the entry open LoginSelectorActivity instead of
        // logging in.
        started(yixinSends("0", "c0ffee0000000000"), LoginSelectorActivity.class);
        assertNull(lua("cb_sdk_login_done"));
    }
}
