package com.netease.ngrtc;

import java.util.ArrayList;

/** Stand-in (voice room SDK): what the room reports to the game. */
public interface AudioRoomCallback {
    void onInitSuccess();

    void onInitFailed(int errCode, String errMsg);

    void onConnectSuccess(boolean bReconnect);

    void onMemberJoined(ParticipantInfo info);

    void onMemberMuted(ParticipantInfo info);

    void onMemberLeaved(ParticipantInfo info);

    void onParticipantListRefreshed(ArrayList<ParticipantInfo> participants, int total, int offset, int offsetnext);

    void onError(ProtoClient.RTCError errCode, String errMsg);

    void onDisconnect(ProtoClient.RTCError errCode, String errMsg);

    void onReconnect(ProtoClient.RTCError errCode);

    void onSpeakBegin(String uid);

    void onSpeakEnd(String uid);

    void onHeadsetPlugged(boolean plugged);
}
