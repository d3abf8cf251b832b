/*
 * Decides whether the installed package is a channel build: a non-empty game channel id from
 * MetaInfoStore settles it, otherwise the APK archive is searched for a marker entry.
 */
package im.yixin.gamesdk.util;

import android.app.Activity;
import android.text.TextUtils;

import im.yixin.gamesdk.storage.MetaInfoStore;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class CommonUtil {

    public static boolean isChannelApk(Activity context){
        boolean isChannelApk = false;
        //游戏渠道号不为空则直接返回true
        if (!TextUtils.isEmpty(MetaInfoStore.get().getGameChannelId())){
            return true;
        }
        String path = context.getApplicationInfo().sourceDir;
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(path);
            ZipEntry zipEntry = zipfile.getEntry("META-INF/netease_cloud_channel");
            if (zipEntry!=null){
                isChannelApk = true;
            }
        } catch (Exception e) {
            isChannelApk = true;
            e.printStackTrace();
        } finally{
            if(zipfile != null){
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isChannelApk;
    }

    /**
     * Null gives 0, but an empty or non-numeric string such as "12a" still throws
     * NumberFormatException from parseInt.
     */
    public static int safeString2int(String s) {
        return null != s ? Integer.parseInt(s):0;
    }
}
