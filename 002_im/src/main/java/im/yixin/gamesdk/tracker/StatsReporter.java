package im.yixin.gamesdk.tracker;

import android.text.TextUtils;

import im.yixin.common.log.Logger;
import im.yixin.common.task.DefaultTaskScheduler;
import im.yixin.common.task.ManagedTask;
import im.yixin.common.task.ResultListener;
import im.yixin.common.task.TaskExecutor;
import im.yixin.common.util.TimeUtil;
import im.yixin.gamesdk.cache.GameSdkDatabase;
import im.yixin.gamesdk.cache.SdkPrefs;

/**
 * Sdk内部流程打点，批量提交
 */

public class StatsReporter {

    private static String pendingUploadId = "";
    private static TaskExecutor taskManager;

    /**
     * Creates the shared scheduler on first use. The null check runs under the class lock, so
     * concurrent first calls build only one. Returns the id that describeTask gives the task.
     */
    public static String execute(ManagedTask task) {
        synchronized (StatsReporter.class) {
            if (null == taskManager) {
                createTaskManager();
            }
        }
        return taskManager.execute(task);
    }

    public static void uploadIfDue() {
        uploadIfDue(false);
    }

    public static void recordEvent(String event) {
        recordEventAndMaybeUpload(event, false);
    }

    /**
     * Null or empty events are dropped. force skips the daily interval check, but an upload
     * already in flight still blocks a new one.
     */
    public static void recordEventAndMaybeUpload(String event, boolean force) {
        if (TextUtils.isEmpty(event)) {
            return;
        }

        GameSdkDatabase.peekInstance().insertStatistic(event);
        if (force) {
            uploadIfDue(true);
        }
    }

    /**
     * Non-urgent calls upload only once TimeUtil.TIME_1DAY has passed since the last recorded
     * successful upload.
     */
    private static void uploadIfDue(boolean isUrgent) {
        boolean upload;
        if (isUrgent) {
            upload = true;
        } else {
            long lastTimeUploadTrack = SdkPrefs.getLastUploadTrackTime();
            long diff = System.currentTimeMillis() - lastTimeUploadTrack;
            upload = diff >= TimeUtil.TIME_1DAY;
        }
        if (upload) {
            uploadStatistics();
        }
    }

    /**
     * pendingUploadId stays non-empty from submission until the result callback clears it. Calls
     * made in that window only log and return.
     */
    public static void uploadStatistics() {

        // 避免重复上传
        if (!TextUtils.isEmpty(pendingUploadId)) {
            Logger.log(StatsReporter.class, "正在push统计信息");
            return;
        }

        StatsUploadTask task = new StatsUploadTask(new ResultListener() {
            @Override
            public void onResult(String requester, int resultCode, Object result) {
                pendingUploadId = "";
                long maxTime = Long.parseLong(String.valueOf(result));
                // A negative maxTime leaves the last upload time unchanged, so the next non-urgent
                // call tries again.
                if (maxTime >= 0) {
                    long uploadTime = System.currentTimeMillis();
                    SdkPrefs.setLastUploadTrackTime(uploadTime);
                }
                GameSdkDatabase.peekInstance().deleteStatisticsBefore(maxTime);
            }
        }) {
            @Override
            protected String getPayload() {
                return getTaskId();
            }
        };

        pendingUploadId = execute(task);
    }

    private static void createTaskManager() {
        taskManager = new DefaultTaskScheduler("Tracker_Task_Manager");
    }

}
