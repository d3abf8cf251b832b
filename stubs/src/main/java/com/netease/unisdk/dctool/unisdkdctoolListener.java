package com.netease.unisdk.dctool;

/** Stand-in (data collection tool): hands the game the id its upload was filed under. */
public interface unisdkdctoolListener {
    void onUploadID(String uploadId);
}
