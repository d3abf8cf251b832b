package com.netease.unisdk.ngvoice2.task;

import android.os.Handler;
import android.os.Looper;

/** Stand-in (voice SDK, second generation): runs its results on the UI thread. */
public final class TaskExecutor {
    private static final Handler UI = new Handler(Looper.getMainLooper());

    private TaskExecutor() {
    }

    public static void runTaskOnUiThread(Runnable task) {
        UI.post(task);
    }
}
