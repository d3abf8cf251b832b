/*
 * Declares the app's custom push permission name as a string constant.
 */
package com.netease.chengduqipai.yixin;

public final class Manifest {
    public static final class permission {
        public static final String ngpush = "com.netease.chengduqipai.yixin.permission.ngpush";
    }
}
