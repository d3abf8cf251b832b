package com.netease.unisdk.ngvoice;

/** Stand-in (voice message SDK): the results it reports to the game. */
public interface NgVoiceCallback {
    void onRecordFinish(boolean success, String voiceFilePath, float duration, String errorMsg);

    void onUploadFinish(boolean success, String filePath, String key);

    void onTranslateFinish(String key, String translatedText);

    void onDownloadFinish(boolean success, String key, String voiceFilePath);

    void onPlaybackFinish(boolean success);

    void onRequestPermissions(boolean success);
}
