package com.netease.talk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.netease.wjdld.AppActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.Host;
import standin.StandInRunner;
import standin.VoiceRoomServer;

/** Lua's voice messages (VoiceChatManager) and voice room (RoomTalkRPC) in the started program 004. */
@RunWith(StandInRunner.class)
public class TalkTest {
    /**
     * The tests keep the controller so they can pause the activity, which the room reacts to.
     */
    private ActivityController<AppActivity> app;

    @Before
    public void start() {
        // a new process: no voice or room instance left from an earlier test in this sandbox
        VoiceChatManager.destory();
        RoomTalkRPC.onDestroy();
        Host.clear();
        Intent main = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        app = Robolectric.buildActivity(AppActivity.class, main).setup();
        // The last argument is the longest recording in milliseconds: the test that sets it to
        // 1000 expects a recording of 1 to 2 s that ends without stopRecord.
        VoiceChatManager.setVoiceSetting("http://voice.example/ngvoice", "1001", "wjdld", 60000);
    }

    @Test
    public void aRecordingGoesUpAndComesBackAndPlays() throws Exception {
        // The permission flow is played fully: the request, the grant, and then the request code
        // fed back as the system dialog would.
        VoiceChatManager.requestPermission();
        allowMicrophone();
        ShadowActivity.PermissionsRequest asked = shadowOf(app.get()).getLastRequestedPermission();
        app.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(lua("cb_voice_request_permission").getBoolean("success"));
        VoiceChatManager.startRecord("hello.amr");
        // Recording for a real second is what lets the duration check below expect at least 1.0.
        Thread.sleep(1000);
        VoiceChatManager.stopRecord();
        JSONObject recorded = lua("cb_voice_record_finish");
        double duration = recorded.getDouble("duration");
        assertTrue(String.valueOf(duration), duration >= 1.0);
        // The callback's path uses '@' where the file path has '/', so it is turned back before
        // the file is opened.
        File file = new File(recorded.getString("voiceFilePath").replace('@', '/'));
        // 6 bytes of AMR header plus 50 frames of at least one byte for one second of 20 ms frames
        // gives 56 bytes at least.
        assertTrue("#!AMR\n and a frame per 20 ms of at least 1 s", file.length() >= 6 + 50);

        VoiceChatManager.uploadVoiceFile(file.getPath());
        String key = lua("cb_voice_upload_finish").getString("key");
        VoiceChatManager.downloadVoiceFile(key, "back.amr");
        File back = new File(lua("cb_voice_download_finish").getString("voiceFilePath").replace('@', '/'));
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(back.toPath()));

        VoiceChatManager.startPlayback(back.getPath());
        assertTrue(lua("cb_voice_playback_finish").getBoolean("success"));
    }

    @Test
    public void aRecordingEndsByItselfAtTheLongestDuration() throws Exception {
        allowMicrophone();
        // No stopRecord follows, so the callback can only come from the 1000 ms limit.
        VoiceChatManager.setVoiceSetting("http://voice.example/ngvoice", "1001", "wjdld", 1000);
        VoiceChatManager.startRecord("long.amr");
        JSONObject recorded = lua("cb_voice_record_finish");
        assertTrue(recorded.getBoolean("success"));
        assertTrue(recorded.toString(), recorded.getDouble("duration") >= 1.0 && recorded.getDouble("duration") < 2.0);
    }

    @Test
    public void withoutTheMicrophoneARecordingFails() throws Exception {
        // allowMicrophone is not called, so RECORD_AUDIO stays ungranted and the recorder reports
        // errorMsg "exception".
        VoiceChatManager.startRecord("hello.amr");
        JSONObject recorded = lua("cb_voice_record_finish");
        assertFalse(recorded.getBoolean("success"));
        assertEquals("exception", recorded.getString("errorMsg"));
    }

    @Test
    public void joinTestJoinsARoomThatHearsMuteAndDeaf() throws Exception {
        allowMicrophone();
        // User 1001, named Tom, joins room 7; the test waits for cb_talk_connect_success before it
        // changes anything.
        RoomTalkRPC.joinTest("1001", "Tom", "7");
        lua("cb_talk_connect_success");
        RoomTalkRPC.mute();
        RoomTalkRPC.deaf("1002");
        settle(() -> VoiceRoomServer.room("7").equals("{1001=mic=off deaf=[1002]}"));
        assertEquals("{1001=mic=off deaf=[1002]}", VoiceRoomServer.room("7"));
        RoomTalkRPC.talk();
        // Pausing the activity adds "all" to the deaf list while the mic stays off, even though
        // talk() was called just before.
        app.pause();
        settle(() -> VoiceRoomServer.room("7").equals("{1001=mic=off deaf=[1002, all]}"));
        assertEquals("{1001=mic=off deaf=[1002, all]}", VoiceRoomServer.room("7"));
    }

    @Test
    public void withoutTheMicrophoneJoiningFails() throws Exception {
        // Without the microphone Lua hears cb_talk_error, and room 8 on the server stays empty
        // ("{}").
        RoomTalkRPC.joinTest("1001", "Tom", "8");
        lua("cb_talk_error");
        assertFalse(RoomTalkRPC.hasAudioAuthority());
        assertEquals("{}", VoiceRoomServer.room("8"));
    }

    /** The user allows the microphone (in the system dialog). */
    private void allowMicrophone() {
        // The grant goes on the application's shadow, so permission checks made by the activity
        // see it.
        shadowOf(app.get().getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /** The parameter of Lua's first call of the function, once it came (10 s at most). */
    private static JSONObject lua(String function) throws Exception {
        // Each logged call reads nativeCallLua(function, {json}); the parameter is the text after
        // this head, with the closing bracket dropped.
        String head = "nativeCallLua(" + function + ", ";
        // A one-element array, so the lambda can hand the match out.
        String[] found = {null};
        settle(() -> {
            for (String line : Host.lines()) {
                if (line.startsWith(head)) {
                    // The earliest matching line in the log wins, because the loop returns at its
                    // first match.
                    found[0] = line.substring(head.length(), line.length() - 1);
                    return true;
                }
            }
            return false;
        });
        // On a timeout the message lists every logged line, so a missing or misnamed callback
        // shows what did arrive.
        assertTrue(function + " not in " + Host.lines(), found[0] != null);
        // Undoes the escaping of the log text, so {\"success\":true} becomes {"success":true}
        // before it is parsed.
        return new JSONObject(found[0].replace("\\\"", "\"").replace("\\\\", "\\"));
    }

    /** Runs the main looper (and waits for the stand-in servers' answers) until the condition holds, 10 s at most. */
    private static void settle(BooleanSupplier condition) throws InterruptedException {
        // Each round moves main-looper time on by 100 ms and sleeps 20 ms of real time for
        // background threads; after 100 rounds it returns without failing, leaving the check to
        // the caller.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
