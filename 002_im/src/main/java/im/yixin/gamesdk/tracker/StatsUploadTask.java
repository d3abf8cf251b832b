/*
 * Background task that loads the stored statistics, groups event times under each event name in a
 * JSON payload with SDK version, device ID and OS version, and posts it through TaskRunner.
 * doInBackground blocks on a CountDownLatch until the request callback fires. It then returns a
 * two-slot result whose second slot is the newest event time sent on success, or -1. StatsReporter
 * uses that value to record the upload time and prune the stored events.
 */
package im.yixin.gamesdk.tracker;

import android.text.TextUtils;

import im.yixin.common.log.Logger;
import im.yixin.common.task.CallbackTask;
import im.yixin.common.task.ResultListener;
import im.yixin.gamesdk.api.YXGameCallbackListener;
import im.yixin.gamesdk.cache.GameSdkDatabase;
import im.yixin.gamesdk.meta.MetaInfo;
import im.yixin.gamesdk.net.HttpClientHolder;
import im.yixin.gamesdk.net.SdkConfig;
import im.yixin.gamesdk.net.TaskRunner;
import im.yixin.gamesdk.request.FormRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsUploadTask extends CallbackTask {
    private final static String KEY_SDK_VERSION = "sdkversion";
    private final static String KEY_DEVICE_ID = "deviceid";
    private final static String KEY_OS_VERSION = "osversion";
    private final static String KEY_DATA = "data";
    private final static String KEY_EVENT = "event";
    private final static String KEY_TIME = "time";
    /**
     * Newest event time seen while building the payload; it starts at 0 and only grows, even
     * across runs of the same task object.
     */
    private long max;
    /**
     * Created fresh in each doInBackground and counted down once by the request callback.
     */
    private CountDownLatch cd;

    public StatsUploadTask(ResultListener listener) {
        super(listener);
    }

    /**
     * Returns "" when nothing is stored, which doInBackground treats as nothing to upload.
     * Example: {"open":[100,250]} becomes data [{"event":"open","time":[100,250]}] and sets max to
     * 250. A JSONException is logged, and the partly filled object is still returned.
     */
    private String buildPayload() {
        HashMap<String, ArrayList<Long>> statistics = GameSdkDatabase.peekInstance().loadStatistics();
        JSONObject jsonObject = new JSONObject();
        if (statistics != null && statistics.size() != 0) {
            try {
                jsonObject.put(KEY_SDK_VERSION, 53);
                jsonObject.put(KEY_DEVICE_ID, MetaInfo.getImei());
                jsonObject.put(KEY_OS_VERSION, MetaInfo.getOsVersion());
                JSONArray array = new JSONArray();
                for (Map.Entry<String, ArrayList<Long>> item : statistics.entrySet()) {
                    JSONObject data = new JSONObject();
                    data.put(KEY_EVENT, item.getKey());
                    JSONArray valueArray = new JSONArray();
                    ArrayList<Long> times = item.getValue();
                    for (Long time : times) {
                        max = Math.max(time.longValue(), max);
                        valueArray.put(time);
                    }
                    data.put(KEY_TIME, valueArray);
                    array.put(data);
                }
                jsonObject.put(KEY_DATA, array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }
        return "";
    }

    @Override
    protected Object[] doInBackground(Object[] params) {
        cd = new CountDownLatch(1);
        Logger.log(StatsUploadTask.class, "开始上传统计信息");
        String content = buildPayload();
        // Slot 0 is 200 for every outcome, so the reporter always hears back (nothing to upload
        // counts as not uploaded). Slot 1 carries max on code 0 and -1 otherwise.
        final Object[] results = new Object[]{200, -1};
        // An empty payload skips both the request and the latch wait.
        if (!TextUtils.isEmpty(content)) {
            FormRequest.FormRequestBuilder<Void> builder = new FormRequest.FormRequestBuilder<>();
            builder.setUrl(SdkConfig.Urls.floatWindowStatUrl());
            builder.setBody(HttpClientHolder.jsonBody(content));
            builder.setListener(new YXGameCallbackListener<Void>() {
                public void handleResult(int code, Void result) {
                    // Only code 0 counts as success; any other code reports -1, so no upload time
                    // is recorded.
                    if (code == 0) {
                        results[0] = 200;
                        results[1] = max;
                    } else {
                        results[0] = 200;
                        results[1] = -1;
                    }
                    cd.countDown();
                }

                @Override
                public void callback(int code, Void obj) {
                    handleResult(code, obj);
                }
            });
            // The await below keeps results from being returned before the callback has filled
            // them.
            TaskRunner.submitBuilder(builder);
            // 等待上传回调结束
            try {
                // If interrupted, this returns whatever results hold (not uploaded).
                cd.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return results;
    }
}
