/*
 * Sets up the AndroidCrashHandler singleton and its default post entity. init installs a crash
 * callback and fills the entity's parameters from manifest meta-data, the package version and
 * fixed values, then starts crash handling for the activity. setUserInfo writes uid and username
 * into that same default entity, so later reports carry them. dumpScriptError builds a new entity
 * from the default one at call time, adds an error type and the content as a text file, and posts
 * it. Parameters set on the default entity after that call are not in its report.
 */
package com.netease.util;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.netease.androidcrashhandler.AndroidCrashHandler;
import com.netease.androidcrashhandler.MyCrashCallBack;
import com.netease.androidcrashhandler.MyNetworkUtils;
import com.netease.androidcrashhandler.MyPostEntity;

public class CrashHunter {

    public static void init(Activity activity)
    {
        AndroidCrashHandler ach = AndroidCrashHandler.getInstance();
        MyNetworkUtils networkUtils = ach.getNetworkUtils();
        MyPostEntity defaultEntity = networkUtils.getDefaultPostEntity();

        //添加回调的对象
        MyCrashCallBack callback = new MyCrashCallBack() {
           @Override
            public void  crashCallBack() {
                String crashID = AndroidCrashHandler.getInstance().getCrashIdentity();
                MyPostEntity entity = AndroidCrashHandler.getInstance().getNetworkUtils().getDefaultPostEntity();
                // On a crash, attaches a file named after the crash ID plus ".stack" to the
                // default entity, holding the fixed text "test lua content".
                entity.setFile( "test lua content","" + crashID + ".stack", "text/plain");
            }
        };
        ach.setCallBack(callback);

        PackageManager packageManager = activity.getApplication().getPackageManager();
        // set default params
        try {
            // If the manifest has no meta-data, metaData is null. The resulting exception is
            // swallowed, so project, appkey and client_v go unset while the fixed parameters below
            // are still set.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            String projectName = applicationInfo.metaData.getString("APPDUMP_PROJECT");
            defaultEntity.setParam("project", projectName);
            String appkey = applicationInfo.metaData.getString("APPDUMP_APPKEY");
            defaultEntity.setParam("appkey", appkey);
            defaultEntity.setParam("client_v", packageManager.getPackageInfo(activity.getPackageName(), 0).versionName);

        } catch (Exception e) {
        }

        defaultEntity.setParam("os_type", "android");
        defaultEntity.setParam("callback_so_path", "libsrlog.so");
        defaultEntity.setParam("callback_method_name", "Java_com_netease_wjdld_AppActivity_SRLogPostError_Cpp");

        // Started last so every parameter above is in place before any crash is handled.
        ach.startCrashHandle(activity);
    }

    public static void setUserInfo(String uid,String userName)
    {
        AndroidCrashHandler ach = AndroidCrashHandler.getInstance();
        MyNetworkUtils networkUtils = ach.getNetworkUtils();
        MyPostEntity defaultEntity = networkUtils.getDefaultPostEntity();
        defaultEntity.setParam("uid", uid);
        defaultEntity.setParam("username", userName);
    }
    public static void dumpScriptError(String errorType,String content)
    {
        AndroidCrashHandler ach = AndroidCrashHandler.getInstance();
        MyNetworkUtils networkUtils = ach.getNetworkUtils();
        // error_type and the file are set on this new entity, not on the default one that crash
        // reports use.
        MyPostEntity entity = new MyPostEntity(networkUtils.getDefaultPostEntity());

        entity.setParam("error_type", errorType);
        entity.setFile(content,"errorDump.script","text/plain");
        networkUtils.postScriptError(entity);

    }
}
