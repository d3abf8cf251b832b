package com.netease.unisdk.ngvoice;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * Stand-in for the voice message SDK. It keeps the settings, asks for and reports the microphone
 * permission, and clears old files from its cache folder. Recording, playback and the voice server
 * are not played yet: each such call reports failure through the callback.
 */
public class NgVoiceManager {
    private static final int PERMISSION_REQUEST = 0x4e56;
    private static final String NOT_PLAYED = "not available in this build";
    private static NgVoiceManager sInstance;
    private final Activity activity;
    private NgVoiceCallback callback;
    private NgVoiceSettings settings;

    private NgVoiceManager(Activity activity) {
        this.activity = activity;
    }

    public static synchronized NgVoiceManager getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new NgVoiceManager(activity);
        }
        return sInstance;
    }

    public static synchronized void clear() {
        sInstance = null;
    }

    public void setCallback(NgVoiceCallback callback) {
        this.callback = callback;
    }

    public void setVoiceSettings(NgVoiceSettings settings) {
        this.settings = settings;
    }

    public void ntStartRecord(String fileName) {
        callback.onRecordFinish(false, null, 0, NOT_PLAYED);
    }

    public void ntStopRecord() {
    }

    public void ntCancelRecord() {
    }

    public void ntUploadVoiceFile(String filePath) {
        callback.onUploadFinish(false, filePath, null);
    }

    public void ntDownloadVoiceFile(String key, String fileName) {
        callback.onDownloadFinish(false, key, null);
    }

    public void ntGetTranslation(String key) {
        callback.onTranslateFinish(key, "");
    }

    public void ntStartPlayback(String filePath) {
        callback.onPlaybackFinish(false);
    }

    public void ntStopPlayback() {
    }

    /** Removes cached voice files last changed before the given time (ms). */
    public void ntClearVoiceCache(long time) {
        File[] files = new File(activity.getCacheDir(), "ngvoice").listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.lastModified() < time) {
                    f.delete();
                }
            }
        }
    }

    public float ntGetVoiceAmplitude() {
        return 0;
    }

    public boolean hasPermissions() {
        return activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermissions() {
        activity.requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST && callback != null) {
            callback.onRequestPermissions(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }
}
