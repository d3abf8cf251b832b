package com.netease.ngrtc;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.netease.ngrtc.utils.HTTPCallback;
import com.netease.ngrtc.utils.HTTPQueue;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the voice room SDK. No audio is carried: it refuses to join without the microphone
 * permission, joins the room server given to initialize with the session the game got (here the
 * gateway's stand-in, spoken to over http on that port) and reports the members found there, keeps
 * the microphone state and the members muted for playback, and reports each change of that state to
 * the room server. Results come through the callback from its request queue's thread; once closed it
 * does nothing.
 */
public class AudioRoomSDK {
    private Activity activity;
    private AudioRoomCallback callback;
    private String server;
    private String uid;
    private String sessionId;
    private boolean inputMuted = false;
    private final Set<String> outputMuted = new TreeSet<>();

    public void initialize(Activity activity, String host, int port, AudioRoomCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.server = "http://" + host + ":" + port + "/ngrtc/";
        callback.onInitSuccess();
    }

    public synchronized void joinRoom(String uid, String sessionId, String roomId) {
        if (callback == null) {
            return;
        }
        if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            callback.onError(ProtoClient.RTCError.ERR_PERMISSION_DENY, "no RECORD_AUDIO");
            return;
        }
        this.uid = uid;
        this.sessionId = sessionId;
        final AudioRoomCallback cb = callback;
        Map<String, String> body = state();
        body.put("roomid", roomId);
        send("join", body, (result, transParam) -> {
            try {
                JSONObject reply = new JSONObject(result);
                if (reply.optInt("code") != 200) {
                    left();
                    cb.onError(ProtoClient.RTCError.ERR_CONNECT_FAILED, reply.optString("err"));
                    return false;
                }
                JSONArray uids = reply.getJSONArray("members");
                ArrayList<ParticipantInfo> joined = new ArrayList<>();
                for (int i = 0; i < uids.length(); i++) {
                    ParticipantInfo info = new ParticipantInfo();
                    info.uid = uids.getString(i);
                    joined.add(info);
                }
                cb.onConnectSuccess(false);
                cb.onParticipantListRefreshed(joined, joined.size(), 0, joined.size());
            } catch (JSONException e) {
                left();
                cb.onError(ProtoClient.RTCError.ERR_CONNECT_FAILED, "no answer from " + server);
            }
            return true;
        });
    }

    public synchronized void leaveRoom() {
        if (sessionId != null) {
            send("leave", state(), null);
        }
        left();
    }

    public synchronized void muteInput(boolean mute) {
        inputMuted = mute;
        report();
    }

    public synchronized void muteOutput(boolean mute, String uid) {
        if (mute) {
            outputMuted.add(uid);
        } else {
            outputMuted.remove(uid);
        }
        report();
    }

    public void onPause() {
    }

    public synchronized void close() {
        leaveRoom();
        outputMuted.clear();
        callback = null;
    }

    private synchronized void left() {
        sessionId = null;
    }

    private void report() {
        if (sessionId != null && callback != null) {
            send("state", state(), null);
        }
    }

    private Map<String, String> state() {
        Map<String, String> body = new TreeMap<>();
        body.put("uid", uid);
        body.put("sessionid", sessionId);
        body.put("mute", String.valueOf(inputMuted));
        body.put("deaf", String.join(",", outputMuted));
        return body;
    }

    private void send(String path, Map<String, String> body, HTTPCallback callback) {
        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        item.url = server + path;
        item.soTimeout = 10 * 1000;
        item.connectionTimeout = 10 * 1000;
        item.setBody(body);
        item.callback = callback;
        HTTPQueue.getInstance("AudioRoomSDK").addItem(item);
    }
}
