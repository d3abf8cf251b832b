/*
 * Downloads the game's install package in the background with resume support and reports state and
 * progress to registered observers. startDownload records the task in mSavedDownloadInfo, marks it
 * waiting and queues it on a single worker thread, where download streams the file. pauseDownload
 * only changes the shared state field, which the read loop checks before each buffer. Callbacks
 * run on whichever thread changes the state, mostly the worker, so observers that touch the UI
 * must switch threads. Records are kept in memory only, keyed by app id.
 */
package im.yixin.sdk.services.manager;

import android.app.Activity;

import im.yixin.sdk.base.utils.SystemUtils;
import im.yixin.sdk.services.bean.DownloadInfo;
import im.yixin.sdk.services.bean.InitBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 安装包下载管理，下载在后台线程进行，状态和进度通知给观察者。
 */
public class DownloadManager {

    public static final int STATE_NONE = 0;
    public static final int STATE_WAITING = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_DOWNLOADED = 4;
    public static final int STATE_ERROR = 5;

    private static DownloadManager instance;

    /**
     * Reusing the record for an app id keeps currentPosition, which lets a later startDownload
     * resume where the last run stopped.
     */
    public Map<String, DownloadInfo> mSavedDownloadInfo = new ConcurrentHashMap<>();
    /**
     * The copy-on-write list lets observers unregister inside a callback without breaking the loop
     * that is notifying them.
     */
    private List<DownloadObserver> mObservers = new CopyOnWriteArrayList<>();
    /**
     * One worker thread runs downloads one after another, so two queued tasks for the same app
     * never write the file at once.
     */
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public interface DownloadObserver {
        void onDownloadStateChanged(DownloadInfo downloadInfo);

        void onDownloadProgressChanged(DownloadInfo downloadInfo);
    }

    private DownloadManager() {
    }

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void registerObserver(DownloadObserver observer) {
        // Ignores an observer that is already registered, so it is never notified twice.
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void unregisterObserver(DownloadObserver observer) {
        mObservers.remove(observer);
    }

    private void notifyState(DownloadInfo info) {
        for (DownloadObserver observer : mObservers) {
            observer.onDownloadStateChanged(info);
        }
    }

    private void notifyProgress(DownloadInfo info) {
        for (DownloadObserver observer : mObservers) {
            observer.onDownloadProgressChanged(info);
        }
    }

    public void startDownload(InitBean initBean, Activity activity) {
        DownloadInfo info = mSavedDownloadInfo.get(initBean.getData().getAppId());
        if (info == null) {
            info = DownloadInfo.createFromAppInfo(initBean);
            mSavedDownloadInfo.put(info.id, info);
        }
        // This also applies to a record that is already downloading: its read loop sees the state
        // leave DOWNLOADING and stops, and the newly queued task then resumes from
        // currentPosition.
        info.currentState = STATE_WAITING;
        notifyState(info);
        final DownloadInfo task = info;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                download(task);
            }
        });
    }

    public void pauseDownload(InitBean initBean) {
        DownloadInfo info = mSavedDownloadInfo.get(initBean.getData().getAppId());
        // Other states are left alone. A waiting task paused here is later skipped by download's
        // first check, and calling startDownload again resumes it.
        if (info != null && (info.currentState == STATE_WAITING || info.currentState == STATE_DOWNLOADING)) {
            info.currentState = STATE_PAUSED;
            notifyState(info);
        }
    }

    /**
     * 从上次的位置续传，暂停后停止读取。
     */
    private void download(DownloadInfo info) {
        // Skips a task that was paused between being queued and starting to run.
        if (info.currentState != STATE_WAITING) {
            return;
        }
        File file = new File(info.filePath);
        // A deleted file leaves nothing on disk to resume from, so the range restarts at byte 0.
        if (!file.exists()) {
            info.currentPosition = 0;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(info.downloadUrl).openConnection();
            // Asks for the rest of the file, e.g. 'bytes=1048576-' after 1 MiB; a 206 reply means
            // the server honours the range.
            connection.setRequestProperty("Range", "bytes=" + info.currentPosition + "-");
            int code = connection.getResponseCode();
            if (code != 200 && code != 206) {
                throw new IllegalStateException("http " + code);
            }
            // A 200 reply means the server ignored the range and sends the whole file, so writing
            // restarts from zero and overwrites the file.
            if (code == 200) {
                info.currentPosition = 0;
            }
            // Total size is the bytes already held plus the remaining length, e.g. 1048576 +
            // 3145728 gives 4194304.
            info.size = String.valueOf(info.currentPosition + connection.getContentLength());
            info.currentState = STATE_DOWNLOADING;
            notifyState(info);
            file.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out;
            try {
                // Appends only when resuming; at position 0 the old file is truncated.
                out = new FileOutputStream(file, info.currentPosition > 0);
            } catch (Exception e) {
                in.close();
                connection.disconnect();
                throw e;
            }
            try {
                byte[] buffer = new byte[8192];
                int len;
                // State is re-read before each 8 KB read, so a pause takes effect within one
                // buffer; a read of -1 ends the stream.
                while (info.currentState == STATE_DOWNLOADING && (len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    info.currentPosition += len;
                    notifyProgress(info);
                }
            } finally {
                out.close();
                in.close();
            }
            // If the state is still DOWNLOADING here, the stream ended normally. After a pause the
            // state stays PAUSED and the partial file remains for resuming.
            if (info.currentState == STATE_DOWNLOADING) {
                info.currentState = STATE_DOWNLOADED;
                notifyState(info);
            }
        } catch (Exception e) {
            // Any network or file error, including a reply code other than 200 or 206, ends in
            // STATE_ERROR with currentPosition kept.
            e.printStackTrace();
            info.currentState = STATE_ERROR;
            notifyState(info);
        }
    }

    public void installApk(String filePath, Activity activity) {
        SystemUtils.installApk(activity, filePath);
    }

    /**
     * 一个进度间隔内下载的字节数显示为速度。
     */
    public String getNetSpeed(int bytes) {
        // Thresholds are 1024 and 1024*1024: 512 gives '512B/s', 2048 gives '2KB/s' by integer
        // division, and 1572864 gives '1.5MB/s'.
        if (bytes < 1024) {
            return bytes + "B/s";
        } else if (bytes < 1024 * 1024) {
            return bytes / 1024 + "KB/s";
        }
        return String.format("%.1fMB/s", bytes / 1024f / 1024f);
    }

    /**
     * 已下载的百分比。
     */
    public String getTextPress(int position, String size) {
        // size must be a plain number; a non-numeric string makes parseLong throw
        // NumberFormatException.
        long total = Long.parseLong(size);
        if (total <= 0) {
            return "0%";
        }
        // Long math avoids int overflow and truncates: 512 of 2048 bytes gives '25%'.
        return position * 100L / total + "%";
    }
}
