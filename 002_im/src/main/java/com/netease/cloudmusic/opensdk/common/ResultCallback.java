package com.netease.cloudmusic.opensdk.common;

import android.support.annotation.NonNull;

public interface ResultCallback<R extends Result> {

    /**
     * result callback
     *
     * @param result result
     */
    void onResult(@NonNull R result);
}
