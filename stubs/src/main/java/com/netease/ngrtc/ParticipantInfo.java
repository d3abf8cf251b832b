package com.netease.ngrtc;

/** Stand-in (voice room SDK): one member of a room. */
public class ParticipantInfo {
    public String uid;

    @Override
    public String toString() {
        return "ParticipantInfo{uid=" + uid + "}";
    }
}
