package com.netease.perms;

/**
 * 动态权限申请，返回权限操作
 */
public interface PermissionHandler {
    //授权成功
    public void onGranted();

    //授权失败
    public void onDenied();
}
