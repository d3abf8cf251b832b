package com.netease.unisdk.ngvoice2.utils;

import android.content.Context;

import java.io.File;

/** Stand-in (voice SDK, second generation): where its voice files are kept. */
public final class StorageUtil {
    private StorageUtil() {
    }

    /** The app's cache folder for voice files ("ngvoice"), or null when less than minFree bytes are free there. */
    public static File getFileDir(Context context, long minFree) {
        File dir = new File(context.getCacheDir(), "ngvoice");
        dir.mkdirs();
        return dir.getUsableSpace() >= minFree ? dir : null;
    }
}
