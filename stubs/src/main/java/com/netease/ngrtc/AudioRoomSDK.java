package com.netease.ngrtc;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the voice room SDK. No audio is carried: it keeps the room, the microphone state and
 * the members muted for playback, refuses to join without the microphone permission, and reports
 * through the callback at once.
 */
public class AudioRoomSDK {
    private Activity activity;
    private AudioRoomCallback callback;
    private String roomId;
    private boolean inputMuted = false;
    private final Set<String> outputMuted = new HashSet<>();

    public void initialize(Activity activity, String host, int port, AudioRoomCallback callback) {
        this.activity = activity;
        this.callback = callback;
        callback.onInitSuccess();
    }

    public void joinRoom(String uid, String sessionId, String roomId) {
        if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            callback.onError(ProtoClient.RTCError.ERR_PERMISSION_DENY, "no RECORD_AUDIO");
            return;
        }
        this.roomId = roomId;
        callback.onConnectSuccess(false);
    }

    public void leaveRoom() {
        roomId = null;
    }

    public void muteInput(boolean mute) {
        inputMuted = mute;
    }

    public void muteOutput(boolean mute, String uid) {
        if (mute) {
            outputMuted.add(uid);
        } else {
            outputMuted.remove(uid);
        }
    }

    public void onPause() {
    }

    public void close() {
        roomId = null;
        outputMuted.clear();
    }
}
