/*
 * Writes bitmaps to PNG files and reports the outcome. saveImageAsync runs saveImage on a new
 * background thread and asks the media scanner to index the file on success. It then posts a JSON
 * object with status and filePath to the Lua callback id on the GL thread and releases that id.
 * saveImage returns the written path or an empty string, and that empty string is the only failure
 * signal the async wrapper checks. getFileName is a standalone string helper.
 */
package com.netease.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.netease.wjdld.AppActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class ImageHelper {

    /**
     * 外层封装线程
     * @param photoBitmap 截图
     * @param path 存储地址
     * @param photoName 图片名
     */
    public static void saveImageAsync(final Bitmap photoBitmap, final String path, final String photoName, final int luaFunc) {
        Thread sentThread = new Thread() {
            public void run() {
                String filePath = "";
                filePath = saveImage(photoBitmap, path, photoName);
                int status = 0;
                // An empty path from saveImage means failure, so status stays 0 and no media scan
                // is requested.
                if (filePath.length() > 0) {
                    status = 1; // success
                    scanPhotosAlbumWithFile(filePath, AppActivity.mActivity);
                }
                final JsonUtil json = new JsonUtil();
                json.put("status", status);
                json.put("filePath", filePath);

                // A Lua function id of 0 or less means no callback is wanted; the JSON is built
                // but never sent.
                if (luaFunc > 0){
                    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                        @Override
                        public void run() {

                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, json.toString());
                            if (luaFunc > 0) {
                                // The Lua function handle is released right after its single call.
                                Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
                            }
                        }
                    });
                }
            }
        };
        sentThread.start();
    }

    /**
     * 保存为PNG图片，成功返回文件路径，失败返回空串
     * @param photoBitmap 截图
     * @param path 存储地址
     * @param photoName 图片名
     */
    public static String saveImage(Bitmap photoBitmap, String path, String photoName) {
        String filePath = "";
        // The result of mkdirs is not checked, so a directory that cannot be created shows up as
        // the FileNotFoundException below.
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name always gets ".png" appended; for example, path "/sdcard/pics" with name "shot1"
        // gives "/sdcard/pics/shot1.png".
        File photoFile = new File(path, photoName + ".png");

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(photoFile);
            // The file is opened before this check, so a null bitmap leaves an empty file and
            // returns "".
            if (photoBitmap != null) {
                if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)) {
                    fileOutputStream.flush();
                    filePath = photoFile.toString();
                }
            }
        } catch (FileNotFoundException e) {
            // A partly written file is removed when opening or compressing throws.
            photoFile.delete();
            e.printStackTrace();
        } catch (Exception e) {
            photoFile.delete();
            e.printStackTrace();
        }finally {
            try {
                // If the stream never opened, fileOutputStream is still null, and the resulting
                // exception is caught and printed here.
                fileOutputStream.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return filePath;
    }

    public static void scanPhotosAlbumWithFile(String filePath, Context context) {
        // The broadcast asks the media scanner to index the new file so it appears in the gallery.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(filePath);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    /**
     * 根据路径+后缀获取文件名（无后缀）
     * @param fileFullPath
     */
    public static String getFileName(String fileFullPath) {
        // Example: "/a/b/pic.png" gives start 4 and end 8, which returns "pic"; "pic.png" has no
        // slash, and "/a.b/pic" has its dot before the last slash, so both return null.
        int start = fileFullPath.lastIndexOf("/");
        int end = fileFullPath.lastIndexOf(".");
        if (start != -1 && end > start) {
            return fileFullPath.substring(start + 1, end);
        } else {
            return null;
        }

    }
}
