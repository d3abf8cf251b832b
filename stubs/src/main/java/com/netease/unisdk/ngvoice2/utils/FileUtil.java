package com.netease.unisdk.ngvoice2.utils;

import java.io.File;
import java.io.IOException;

/** Stand-in (voice SDK, second generation): file helpers. */
public final class FileUtil {
    private FileUtil() {
    }

    /** A new empty file of that name in the folder (an old one is replaced), or null when it can't be made. */
    public static File createFile(File dir, String name) {
        File file = new File(dir, name);
        try {
            dir.mkdirs();
            file.delete();
            return file.createNewFile() ? file : null;
        } catch (IOException e) {
            return null;
        }
    }
}
