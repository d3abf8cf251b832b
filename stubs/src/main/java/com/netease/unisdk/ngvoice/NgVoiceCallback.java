package com.netease.unisdk.ngvoice;

/** Stand-in (voice message SDK): the results it reports to the game; a recording's end as its recorder reports it. */
public interface NgVoiceCallback extends com.netease.unisdk.ngvoice2.NgVoiceCallback {
    void onUploadFinish(boolean success, String filePath, String key);

    void onTranslateFinish(String key, String translatedText);

    void onDownloadFinish(boolean success, String key, String voiceFilePath);

    void onPlaybackFinish(boolean success);

    void onRequestPermissions(boolean success);
}
