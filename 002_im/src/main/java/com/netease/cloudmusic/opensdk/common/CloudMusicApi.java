package com.netease.cloudmusic.opensdk.common;

import android.content.Context;
import android.support.annotation.NonNull;

public interface CloudMusicApi {

    /**
     * execute the API.
     *
     * @param context context from CloudMusicApiClient instance
     * @param appId   the application's appid
     * @return result, -1 failed, 1 OK
     */
    int execute(@NonNull Context context, @NonNull String appId);
}
