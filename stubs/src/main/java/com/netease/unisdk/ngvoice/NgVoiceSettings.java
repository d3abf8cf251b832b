package com.netease.unisdk.ngvoice;

/** Stand-in (voice message SDK): the voice server, the user and the longest recording (seconds). */
public class NgVoiceSettings {
    public String url;
    public String uid;
    public String useragent;
    public int maxDuration;
}
