package com.netease.ngrtc.utils;

/** Stand-in (voice room SDK): the body of a queued request's answer, with the caller's tag. */
public interface HTTPCallback {
    boolean processResult(String result, String transParam);
}
