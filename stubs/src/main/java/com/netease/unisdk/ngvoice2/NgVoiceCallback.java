package com.netease.unisdk.ngvoice2;

/** Stand-in (voice SDK, second generation): what its recorder reports when a recording ends. */
public interface NgVoiceCallback {
    void onRecordFinish(boolean success, String voiceFilePath, float duration, String errorMsg);
}
