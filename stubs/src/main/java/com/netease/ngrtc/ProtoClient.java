package com.netease.ngrtc;

/** Stand-in (voice room SDK): the room's error codes. */
public class ProtoClient {
    public enum RTCError {
        ERR_PERMISSION_DENY,
        ERR_CONNECT_FAILED
    }
}
