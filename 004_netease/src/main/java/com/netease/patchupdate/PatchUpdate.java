/*
 * Declares the native bspatch call that builds a new APK from an old APK plus a patch.
 */
package com.netease.patchupdate;

public class PatchUpdate {
    // 将patch合并到旧包，生成新包
    public static native int bspatch(String oldApk, String newApk, String patch);
}
