/*
 * Mutable download record shared between DownloadManager's worker thread and its observers; the
 * fields are public and updated in place while a download runs.
 */
package im.yixin.sdk.services.bean;

import android.os.Environment;

import java.io.File;

/**
 * 一个安装包的下载状态。currentState：0 未下载，1 等待，2 下载中，3 暂停，4 已下载，5 失败。
 */
public class DownloadInfo {

    public String id;
    /**
     * 总大小（字节），开始下载后为服务器返回的长度
     */
    public String size;
    public String filePath;
    public String downloadUrl;
    public int currentState;
    public int currentPosition;

    /**
     * Builds a fresh record from init data; currentState and currentPosition start at 0, meaning
     * not downloaded and no bytes held yet.
     */
    public static DownloadInfo createFromAppInfo(InitBean initBean) {
        DownloadInfo info = new DownloadInfo();
        info.id = initBean.getData().getAppId();
        info.size = initBean.getData().getGamePackageSize();
        info.downloadUrl = initBean.getData().getDownUrl();
        // The file goes to the public Downloads folder and is named after the game, so two games
        // with the same name share one path.
        info.filePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                initBean.getData().getGameName() + ".apk").getAbsolutePath();
        return info;
    }
}
