/*
 * Resolves the channel. A copy saved in SdkPrefs takes precedence; otherwise the channel is read
 * from a JSON entry in the host APK's META-INF, with the APK's zip comment supplied as the encoded
 * extra data. Only a channel read from the APK whose id is non-empty and not "yixin" in any letter
 * case gets the channel-package flag; a saved copy keeps the flag it was stored with.
 */
package im.yixin.gamesdk.channel;

import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import im.yixin.common.log.Logger;
import im.yixin.gamesdk.cache.SdkPrefs;
import im.yixin.gamesdk.plugin.PluginHost;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

public class ChannelLoader {
    public static ChannelInfo getChannelInfo() {

        boolean isApk = true;
        ChannelInfo ch = null;
        String spInfo = SdkPrefs.getChannelInfo();
        if (TextUtils.isEmpty(spInfo)) {
            ch = ChannelInfo.fromJsonObject(readChannelFromApk());
        } else {
            isApk = false;
            ch = ChannelInfo.fromJson(spInfo);
        }
        // 从apk读取且id不是yixin的视为渠道包
        if (ch != null && isApk && !TextUtils.isEmpty(ch.getId()) && !TextUtils.equals("yixin", ch.getId().toLowerCase())) {
            ch.setChannelPkg(true);
        }
        return ch;
    }

    private static JSONObject readChannelFromApk() {
        ApplicationInfo ai = PluginHost.getHostContext().getApplicationInfo();
        String sourceDir = ai.sourceDir;
        ZipFile zip = null;
        try {
            // The host APK is opened as a zip; a missing entry or any read or parse error gives
            // null, and the zip is closed on every path.
            zip = new ZipFile(sourceDir);
            String zipComment = zip.getComment();
            ZipEntry stub = zip.getEntry("META-INF/" + "netease_cloud_channel");
            if (stub == null) return null;

            BufferedInputStream bis = new BufferedInputStream(zip.getInputStream(stub));
            byte[] buf = new byte[4096];
            StringBuilder sb = new StringBuilder();

            for (; ; ) {
                int len = bis.read(buf);
                // read returns -1 at the end of the stream, which ends the loop.
                if (len <= 0) break;
                sb.append(new String(buf, 0, len));
            }

            JSONObject json = new JSONObject(sb.toString());
            Logger.info("apk comment:" + zipComment);
            // A null comment makes put drop the key, so the channel then has no extra.
            json.put("extra", zipComment);
            return json;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (zip != null) {
                    zip.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
