/*
 * Runs a callback once a set of Android runtime permissions is held, requesting them first when
 * needed. callWithPermissions calls onGranted at once if every permission is already granted.
 * Otherwise it stores the handler under a fresh request code and asks the system.
 * onRequestPermissionsResult then looks up that code, calls onGranted or onDenied and drops the
 * entry. The handler map in a lazily created singleton is the state shared between the two calls.
 */
package com.netease.perms;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.netease.wjdld.AppActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 动态权限申请类
 */
public class PermissionManager {
    private static PermissionManager s_Instance = null;

    public static PermissionManager getInstance() {
        if (s_Instance == null)
            s_Instance = new PermissionManager();
        return s_Instance;
    }

    private PermissionManager() {
    }

    //地理位置权限
    public static final String[] PERMISSIONS_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    //相机权限
    public static final String[] PERMISSIONS_CAMERA = {Manifest.permission.CAMERA};
    //读写权限
    public static final String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    //当前请求的seqCode
    private int seqCode = 2000;
    /**
     * Pending handlers keyed by request code; an entry is removed only when a result with that
     * code arrives.
     */
    private Map<Integer, PermissionHandler> mapHandler = new HashMap<>();

    /**
     * 判断是否有该权限
     * @param permissions
     * @return
     */
    public static boolean hasPermissions(String[] permissions) {
        Context context = AppActivity.getContext();
        boolean bHas = true;
        // An empty permissions array leaves bHas true, so it counts as granted.
        for (String permission : permissions) {
            int result = ContextCompat.checkSelfPermission(context, permission);
            if (result == PackageManager.PERMISSION_DENIED) {
                bHas = false;
                break;
            }
        }
        return bHas;
    }

    /**
     * 授权请求回调
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public static void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Empty grantResults, which the system delivers when a request is interrupted, counts as
        // denied (-1). Otherwise a single denial is enough to make the result -1.
        int nResult = grantResults.length == 0 ? -1 : 0;
        for (int permission : grantResults) {
            if (permission == PackageManager.PERMISSION_DENIED) {
                nResult = -1;
                break;
            }
        }
        PermissionHandler handler = getInstance().mapHandler.get(requestCode);
        // Request codes with no stored handler are ignored.
        if (handler != null) {
            if (nResult == 0)
                handler.onGranted();
            else
                handler.onDenied();

            getInstance().mapHandler.remove(requestCode);
        }
    }

    /**
     * 检测并请求权限
     * @param permissions
     * @param handler
     */
    public static void callWithPermissions(String[] permissions, PermissionHandler handler) {
        // A null handler makes the call do nothing, not even the permission request.
        if (handler != null) {
            // When the permissions are already granted, onGranted runs synchronously on the
            // caller's thread before this method returns.
            if (hasPermissions(permissions))
                handler.onGranted();
            else {
                // The counter is bumped before use, so the first request uses 2001 and the next
                // 2002.
                getInstance().seqCode += 1;
                getInstance().mapHandler.put(getInstance().seqCode, handler);
                ActivityCompat.requestPermissions(AppActivity.getInstance(), permissions, getInstance().seqCode);
            }
        }
    }

    /**
     * 是否有读写权限
     * @return
     */
    public static boolean checkExternalStoragePermissions() {
        return hasPermissions(PERMISSIONS_STORAGE);
    }
}
