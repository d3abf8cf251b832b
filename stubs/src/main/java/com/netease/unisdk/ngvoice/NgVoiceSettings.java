package com.netease.unisdk.ngvoice;

/** Stand-in (voice message SDK): the voice server's base URL, the user, the user agent and the longest recording (ms). */
public class NgVoiceSettings {
    public String url;
    public String uid;
    public String useragent;
    public int maxDuration;
}
