package com.netease.push.utils;

import android.content.Intent;

/**
 * Stand-in for the push SDK's message: title, text and the game's ext string, carried as intent
 * extras from the push broadcast to the notification and from its tap to the game.
 */
public class NotifyMessage {
    public static final String EXTRA_TITLE = "ngpush_title";
    public static final String EXTRA_MSG = "ngpush_msg";
    public static final String EXTRA_EXT = "ngpush_ext";

    private final String title;
    private final String msg;
    private final String ext;
    private int icon;

    public NotifyMessage(String title, String msg, String ext) {
        this.title = title;
        this.msg = msg;
        this.ext = ext;
    }

    /** The message an intent carries, or null when it carries none. */
    public static NotifyMessage getFrom(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_MSG)) {
            return null;
        }
        return new NotifyMessage(intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_MSG),
                intent.getStringExtra(EXTRA_EXT));
    }

    public Intent putTo(Intent intent) {
        return intent.putExtra(EXTRA_TITLE, title).putExtra(EXTRA_MSG, msg).putExtra(EXTRA_EXT, ext);
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }

    public String getExt() {
        return ext;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    @Override
    public String toString() {
        return "NotifyMessage{title=" + title + ", msg=" + msg + ", ext=" + ext + "}";
    }
}
