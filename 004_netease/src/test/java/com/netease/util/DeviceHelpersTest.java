/*
 * Exercises the helpers the game's script calls, against a game started with Game.start. Device
 * injects contacts, a location, permission answers and screenshots. The Lua call each helper makes
 * is found in the host log with Game.heard, and lua() parses the JSON between that line's first
 * '{' and last '}'. The crash test reads the files CrashHunter writes under the app's files
 * folder, and the query test calls static helpers directly.
 */
package com.netease.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.sr101.BuildConfig;
import com.netease.wjdld.AppActivity;
import com.netease.wjdld.Game;

import java.io.File;
import java.nio.file.Files;

import launch.Device;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.Host;
import standin.StandInRunner;

/** The device helpers the game's script calls: contacts, location, screenshots, crash reports, queries. */
@RunWith(StandInRunner.class)
public class DeviceHelpersTest {
    private AppActivity game;

    @Before
    public void start() {
        game = Game.start().get();
    }

    @Test
    public void contactsReachLuaInBatchesOf30OnceTheUserAllowsReadingThem() throws Exception {
        // 16 contacts with two numbers each give 32 entries; friend16 has 1380000161 and
        // 1380000162.
        for (int i = 1; i <= 16; i++) {
            Device.addContact(game, "friend" + i, "1380000" + i + "1,1380000" + i + "2");
        }
        // Before the permission is granted, the request still ends in a single callback, with
        // isEnd 1 and result 1.
        ContactHelper.getAllContact();
        assertEquals("nativeCallLua(cb_on_contact_get, {\\\"isEnd\\\":1,\\\"result\\\":1})", Game.heard("cb_on_contact_get"));

        ContactHelper.requestContactAuthority();
        Device.answerPermissions(game, true);
        assertTrue(ContactHelper.hasRight);
        assertTrue(ContactHelper.hasContactAuthority());
        // Clearing the log leaves only the second request's batches, so the first log line is the
        // first batch.
        Host.clear();
        ContactHelper.getAllContact();
        // Game.heard returns the last line with isEnd 1, which is the final batch.
        JSONObject last = lua(Game.heard("\\\"isEnd\\\":1"));
        JSONObject first = lua(Host.lines().get(0));
        // With 30 entries per batch, the 32 entries go out as 1 to 30 (isEnd 0) and 31 to 32;
        // entry 30 is friend15's second number, and entry 32 is 1380000162.
        assertEquals("1 30 0 friend15 31 32 1380000162", first.getInt("start") + " " + first.getInt("end") + " "
                + first.getInt("isEnd") + " " + first.getString("name30") + " " + last.getInt("start") + " "
                + last.getInt("end") + " " + last.getString("phone32"));
    }

    @Test
    public void theLastKnownLocationReachesLuaOnceTheUserAllowsIt() throws Exception {
        Device.setLocation(game, "30.66", "104.06");
        // The call asks for the location permission, and the location is only sent once the answer
        // below grants it.
        LBSUtils.updateLBSInfo("{}");
        Device.answerPermissions(game, true);
        JSONObject where = lua(Game.heard("cb_on_update_lbs_info"));
        // Coordinates are compared as doubles, with 1e-9 of tolerance.
        assertEquals(30.66, where.getDouble("latitude"), 1e-9);
        assertEquals(104.06, where.getDouble("longitude"), 1e-9);
    }

    @Test
    public void aScreenshotTakenWhileTheGameIsInFrontReachesLua() throws Exception {
        // The path screenshot returns must match the one Lua receives.
        String shot = Device.screenshot(game);
        assertEquals(shot, lua(Game.heard("cb_screen_shot_callback")).getString("path"));
    }

    @Test
    public void crashesAndScriptErrorsAreReportedWithTheGamesProjectAndUser() throws Exception {
        CrashHunter.setUserInfo("u1", "Ann");
        CrashHunter.dumpScriptError("lua_error", "attempt to index a nil value");
        // A script error is written to the folder crashhunter/script_1 under the files folder, as
        // params.txt and errorDump.script.
        File script = new File(game.getFilesDir(), "crashhunter/script_1");
        String params = new String(Files.readAllBytes(new File(script, "params.txt").toPath()), "UTF-8");
        // params.txt holds key=value lines, so each check includes the line ends to match whole
        // lines.
        assertTrue(params, params.contains("project=wjdld\nappkey=wjdld-android\n") && params.contains("uid=u1\n")
                && params.contains("error_type=lua_error\n"));
        assertEquals("attempt to index a nil value",
                new String(Files.readAllBytes(new File(script, "errorDump.script").toPath()), "UTF-8"));

        // Calling the default handler by hand plays an uncaught exception without throwing one in
        // the test thread.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        // The crash handler's identity names both the crash folder and its .stack file.
        String id = com.netease.androidcrashhandler.AndroidCrashHandler.getInstance().getCrashIdentity();
        assertTrue(new File(game.getFilesDir(), "crashhunter/" + id + "/" + id + ".stack").exists());
    }

    @Test
    public void queriesAnswerFromTheDevice() throws Exception {
        // getClassField returns the static field's value, or the default passed in when the class
        // has no such field, as MISSING shows with "none".
        assertFalse(Reflection.getClassField(BuildConfig.class.getName(), "DEBUG", true));
        assertEquals("none", Reflection.getClassField(BuildConfig.class.getName(), "MISSING", "none"));
        // Pending main-looper work runs before the safe area is read.
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject safeArea = new JSONObject(ScreenUtil.getSafeAreaInfo());
        assertEquals("ANDROID", safeArea.getString("platform"));
        assertNotNull(MemoryUtil.getTotalMemory());
    }

    /** The JSON a nativeCallLua line hands Lua (its text with the slashes for Lua taken off). */
    private static JSONObject lua(String call) throws Exception {
        // Takes the text from the first '{' through the last '}', so nested objects stay whole.
        String arg = call.substring(call.indexOf('{'), call.lastIndexOf('}') + 1);
        return new JSONObject(arg.replace("\\\"", "\"").replace("\\\\", "\\"));
    }
}
