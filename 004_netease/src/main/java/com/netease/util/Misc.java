/*
 * Storage helpers. They list bundled game folders from assets, resolve external storage roots,
 * create and delete files and directories, and save bitmaps as PNG. deleteDirectory and
 * clearDirectory call each other to empty a tree from the bottom up, stopping at the first entry
 * that fails to delete. saveBitmap holds a shared lock so concurrent saves run one at a time.
 */
package com.netease.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;

import com.netease.wjdld.AppActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Misc {
    /**
     * A zero-length array used only as the monitor object for saveBitmap.
     */
    private static byte[] sync = new byte[0];

    public static String getBuildInGames(){
        AssetManager am = AppActivity.mActivity.getAssets();
        String ans = "";
        try {
            // Every name is followed by a comma, for example "a,b,"; an I/O error or an empty
            // folder gives "".
            String[] files = am.list("script/games");

            for (String file:files){
                ans += file + ",";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ans;
    }

    public static boolean isSDCardAvailable() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    // absolute path of the external storage directory
    public static String getExternalStorageRootDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    // external storage directory with a trailing slash
    public static String getSdcardRoot(){
        return Environment.getExternalStorageDirectory().getPath() + "/";
    }

    // external cache dir on N and above, otherwise <external storage>/.packagename/
    public static String getAppSdcardRoot(){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            AppActivity.getInstance();
            Context context = AppActivity.getContext();
            return context.getExternalCacheDir().getAbsolutePath() + "/";
        } else {
            return Environment.getExternalStorageDirectory().getPath() + "/." + AppActivity.mActivity.getPackageName() + "/";
        }
    }

    public static void createDirectoryIfNotExist(final String fullPath) {
        File tmpFileDir = new File(fullPath);
        // The result of mkdirs is ignored, so callers cannot tell whether the directory exists
        // afterwards.
        if (tmpFileDir == null || !tmpFileDir.exists()
                || !tmpFileDir.isDirectory()) {
            tmpFileDir.mkdirs();
        }
    }

    public static File createFileIfNotExist(final String fullPath) throws IOException {
        File getFile = new File(fullPath);
        // createNewFile leaves an existing file untouched; the File is returned whether or not
        // creation succeeded.
        if (getFile == null || !getFile.exists() || !getFile.isFile())
            getFile.createNewFile();
        return getFile;
    }

    public static boolean deleteFile(final String fullPath) {
        File zFile = new File(fullPath);
        boolean result = false;
        // Only regular files are removed; a directory or a missing path returns false.
        if (zFile != null && zFile.exists() && zFile.isFile()) {
            result = zFile.delete();
        }
        return result;
    }

    public static boolean deleteDirectory(String fullPath) {
        boolean result = false;
        if (!fullPath.endsWith(File.separator)) {
            fullPath = fullPath + File.separator;
        }
        File dirFile = new File(fullPath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        // The contents go first because File.delete fails on a directory that is not empty.
        result = clearDirectory(fullPath);
        if (result && dirFile.delete()) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public static boolean clearDirectory(String fullPath) {
        boolean result = false;
        if (!fullPath.endsWith(File.separator)) {
            fullPath = fullPath + File.separator;
        }
        File dirFile = new File(fullPath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        result = true;
        File[] files = dirFile.listFiles();
        // An empty directory counts as already cleared.
        if (files.length == 0) {
            return true;
        }
        // The first failed deletion ends the loop, leaving the remaining entries in place and
        // returning false.
        for (int i = 0; i < files.length; ++i) {
            if (files[i].isFile()) {
                result = deleteFile(files[i].getAbsolutePath());
                if (!result) {
                    return result;
                }
            } else {
                // Subdirectories recurse through deleteDirectory, which clears each one and then
                // removes it.
                result = deleteDirectory(files[i].getAbsolutePath());
                if (!result) {
                    return result;
                }
            }
        }

        return result;
    }

    public static boolean saveBitmap(final Context context, final String directory,
                                     final String fileName, final Bitmap bitmap) {
        synchronized (sync) {
            boolean success = false;
            // A missing directory or name, a null bitmap or a recycled bitmap skips all work and
            // returns false.
            if (directory != null && directory.length() != 0 && fileName != null
                    && fileName.length() != 0 && bitmap != null
                    && !bitmap.isRecycled()) {
                // The directory is joined without a separator, so it must end with "/"; for
                // example, "/cache/" + "icon" gives "/cache/icon.png".
                String fullPath = directory + fileName;
                if (!fileName.endsWith(".png"))
                    fullPath += ".png";
                // Any old file is removed first so the new one starts empty.
                deleteFile(fullPath);
                File savefile = new File(fullPath);
                try {
                    savefile.createNewFile();
                } catch (IOException e2) {
                    success = false;
                    return success;
                }
                FileOutputStream fOut = null;
                try {
                    fOut = new FileOutputStream(savefile);
                } catch (FileNotFoundException e1) {
                    success = false;
                    return success;
                }
                // The compress result becomes the return value only after flush and close both
                // succeed.
                boolean compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                try {
                    fOut.flush();
                    fOut.close();
                    success = compressed;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // only close again when flushing or closing failed
                    if (!success && fOut != null) {
                        try {
                            fOut.close();
                        } catch (Exception e1) {
                            success = false;
                            return success;
                        }
                    }
                }
                fOut = null;
            }
            return success;
        }
    }
}
