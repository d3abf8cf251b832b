/*
 * Applies a binary patch to the currently installed APK to build a new APK, and opens the system
 * installer for an APK file. mergeApk works on a new background thread. It reuses an already
 * merged file when its MD5 matches; otherwise it calls PatchUpdate.bspatch and checks the output.
 * A good file is made readable with chmod 644. The outcome reaches Lua only through the
 * cb_patchUpdate_merge_apk callback on the GL thread. installApk takes any full APK path, such as
 * the newApkPath of a successful merge.
 */
package com.netease.patchupdate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.netease.util.JsonUtil;
import com.netease.util.MD5Util;
import com.netease.util.SRLogJava;
import com.netease.wjdld.AppActivity;

import java.io.File;

public class ApkUtil {
    // 通过安装包的全路径安装apk
    public static boolean installApk(String apkFullPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Context context = AppActivity.getInstance().getContext();
        boolean autoInstall = true;
        File file = new File(apkFullPath);
        if (file.exists()) {
            if (Build.VERSION.SDK_INT >= 24) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The authority is the package name plus ".fileprovider". FileProvider throws
                // IllegalArgumentException unless a provider with that authority covers the file's
                // directory.
                Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
        } else {
            // A missing file skips the intent entirely and returns false. True only means the
            // installer activity was started, not that the user finished the install.
            autoInstall = false;
        }
        SRLogJava.log("ApkUtil.installApk() - " + autoInstall);
        return autoInstall;
    }


    // 合并apk
    public static void mergeApk(final String patchPath, final String patchMD5, final String newApkPath, final String newApkMD5, final boolean isVerifyMD5) {
        SRLogJava.log("ApkUtil.mergeApk()");
        // The merge runs on a new thread, so mergeApk returns at once and the result arrives only
        // through the Lua callback.
        Thread mergeApkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                // 获取当前安装包路径
                String sourceApkDir = AppActivity.getInstance().getApplicationContext().getPackageResourcePath();

                // 先检查本地是否已经存在合并包
                File lastApk = new File(newApkPath);
                // 本地存在合并包，并且MD5校验正确，使用本地合并包
                if (lastApk.exists() && isVerifyMD5 && MD5Util.verify(newApkPath, newApkMD5)) {
                    // Mode 644 makes the file readable by other processes, such as the package
                    // installer.
                    chmod("644", newApkPath);
                    success = true;
                }

                // 本地没有合并包
                if (!success) {
                    // 检查旧包是否存在
                    File sourceApkFile = new File(sourceApkDir);
                    if (!sourceApkFile.exists()) {
                        success = false;
                    } else {
                        // 检查patch包是否存在
                        File patchFile = new File(patchPath);
                        if (!patchFile.exists()) {
                            success = false;
                        } else {
                            // 调用JNI，开始合并，合并到新包路径
                            int result = PatchUpdate.bspatch(sourceApkDir, newApkPath, patchPath);
                            if (result != 0) {
                                success = false;
                            } else {
                                // 合并成功，检查合并包是否存在
                                File newApkFile = new File(newApkPath);
                                if (!newApkFile.exists()) {
                                    success = false;
                                } else {
                                    // 合并包存在，校验patch包和新包的MD5值
                                    if (!isVerifyMD5 || (MD5Util.verify(patchPath, patchMD5) && MD5Util.verify(newApkPath, newApkMD5))) {
                                        chmod("644", newApkPath);
                                        success = true;
                                    } else {
                                        success = false;
                                    }
                                }
                            }
                        }
                    }
                }

                // The callback carries only 1 for success or 0 for failure; which step failed is
                // not reported.
                final int code = success ? 1 : 0;

                // The result is posted to the GL thread before calling into Lua, where it arrives
                // as JSON with a single code field.
                AppActivity.getInstance().runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        JsonUtil jsonUtil = new JsonUtil();
                        jsonUtil.put("code", code);
                        AppActivity.nativeCallLua("cb_patchUpdate_merge_apk", jsonUtil.toSlashString());
                    }
                });
            }
        });
        mergeApkThread.start();
    }

    /**
     * Runs the chmod shell command and waits for it. Runtime.exec splits the command on
     * whitespace, so a path containing spaces becomes several arguments.
     */
    private static void chmod(String permission, String path) {
        // Any exception is swallowed, so a failed chmod leaves the merge result unchanged.
        try {
            String command = "chmod " + permission + " " + path;
            Runtime runtime = Runtime.getRuntime();
            Process process = runtime.exec(command);
            try {
                process.getOutputStream().close();
                process.waitFor();
            } finally {
                // The streams are closed and the process destroyed in finally, even if waitFor is
                // interrupted.
                process.getInputStream().close();
                process.getErrorStream().close();
                process.destroy();
            }
        } catch (Exception e) {
        }
    }
}
