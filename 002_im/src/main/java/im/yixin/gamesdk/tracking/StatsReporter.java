/*
 * Stores statistic strings in SdkDatabase at once and uploads them later as a batch through
 * StatsUploadTask on a lazily created task manager. uploadingTag lets only one upload be in flight
 * at a time. The last successful upload time in SdkPreferences limits routine uploads to one per
 * TimeUtil.UPLOAD_INTERVAL_MILLIS, unless a caller asks for an immediate send.
 */
package im.yixin.gamesdk.tracking;

import android.text.TextUtils;

import im.yixin.common.log.Logger;
import im.yixin.common.task.DefaultTaskManager;
import im.yixin.common.task.Task;
import im.yixin.common.task.TaskCallback;
import im.yixin.common.task.TaskManager;
import im.yixin.common.util.TimeUtil;
import im.yixin.gamesdk.f.request.ApiRequestTask;
import im.yixin.gamesdk.storage.SdkDatabase;
import im.yixin.gamesdk.storage.SdkPreferences;

/**
 * 统计信息上传
 */

public class StatsReporter {

    /**
     * Created on the first execute() call, not at class load.
     */
    private static TaskManager taskManager = null;

    /**
     * Non-empty while an upload is submitted and its callback has not yet run. The callback resets
     * it to "".
     */
    private static String uploadingTag = "";

    public static String execute(Task task) {
        synchronized (StatsReporter.class) {
            // The null check sits under the class lock so two threads cannot create two managers.
            // The submit call itself runs outside the lock.
            if (taskManager == null) {
                initTaskManager();
            }
        }
        // The returned string is stored as uploadingTag by uploadStats.
        return taskManager.submit(task, new Object[0]);
    }

    public static void reportIfDue() {
        // Uploads only when the interval since the last successful upload has passed.
        reportIfExpired(false);
    }

    public static void report(ApiRequestTask.Builder builder) {
        // The built request string is stored like any other statistic.
        String requestString = builder.build();
        report(requestString);
    }

    public static void report(String requestString) {
        report(requestString, false);
    }

    /**
     * 保存一条统计事件, 需要时立即上传
     *
     * @param requestString 统计事件
     * @param sendImmediate 是否立即上传
     */
    public static void report(String requestString, boolean sendImmediate) {
        // A null or empty string stores nothing and never triggers an upload.
        if (TextUtils.isEmpty(requestString)) {
            // do nothing
        } else {
            //先马上保存到数据库中
            SdkDatabase.getInstance().insertStatistic(requestString);
            //看是否需要马上上传
            if (sendImmediate) {
                // force skips only the interval check. uploadStats still refuses to start while
                // another upload is in flight.
                reportIfExpired(true);
            }
        }
    }

    private static void reportIfExpired(boolean force) {
        if (!force) {
            long lastUploadTime = SdkPreferences.getLastUploadTrackTime();
            // The check uses >=, so a gap exactly equal to the interval already counts as due.
            force = System.currentTimeMillis() - lastUploadTime >= TimeUtil.UPLOAD_INTERVAL_MILLIS;
        }
        if (force) {
            StatsReporter.uploadStats();
        }
    }

    public static void uploadStats() {
        // A second call during an upload only logs, and the new rows wait for a later upload.
        if (!TextUtils.isEmpty(uploadingTag)) {
            Logger.info(StatsReporter.class, "正在push统计信息");
        } else {
            uploadingTag = StatsReporter.execute(new StatsUploadTask(new TaskCallback() {
                @Override
                public void onTaskResult(String taskName, int processed, Object results) {
                    // Cleared before parsing, so a result that fails to parse still lets the next
                    // upload start.
                    uploadingTag = "";
                    // A negative time marks a failed upload, so the last upload time is kept and
                    // the next reportIfDue() retries. A result whose string form is not a number
                    // changes nothing.
                    long time;
                    try {
                        time = Long.parseLong(String.valueOf(results));
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // Only a non-negative time moves the saved upload time forward, which restarts
                    // the interval.
                    if (time >= 0) {
                        SdkPreferences.saveLastUploadTrackTime(System.currentTimeMillis());
                    }
                    // The parsed time, even a negative one, goes straight to the database delete.
                    SdkDatabase.getInstance().deleteStatisticsBefore(time);
                }
            }) {
                @Override
                protected String getTaskKey() {
                    return getTaskId();
                }
            });
        }
    }

    private static void initTaskManager() {
        taskManager = new DefaultTaskManager("Tracker_Task_Manager");
    }
}
