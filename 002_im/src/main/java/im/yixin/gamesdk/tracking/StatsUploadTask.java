/*
 * Uploads the stored statistics as a single JSON batch. buildPayload groups each event's
 * timestamps and records the largest one in maxTime. doInBackground posts the JSON through
 * GameTaskManager and blocks on a latch until the request callback fires. The returned two-element
 * array holds 200 and either maxTime on success or -1 on failure.
 */
package im.yixin.gamesdk.tracking;

import android.text.TextUtils;

import im.yixin.common.log.Logger;
import im.yixin.common.task.BaseTask;
import im.yixin.common.task.TaskCallback;
import im.yixin.gamesdk.api.YXGameCallbackListener;
import im.yixin.gamesdk.meta.MetaInfo;
import im.yixin.gamesdk.network.ApiUrls;
import im.yixin.gamesdk.network.GameTaskManager;
import im.yixin.gamesdk.network.HttpClientHolder;
import im.yixin.gamesdk.f.request.FormRequestTask;
import im.yixin.gamesdk.storage.SdkDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Statistics upload task
 */

public class StatsUploadTask extends BaseTask {

    /**
     * The largest timestamp added to the payload. It starts at 0 and is only raised, never reset,
     * within one task object.
     */
    private long maxTime;
    /**
     * Created fresh in each doInBackground run, before the request, so the callback always has a
     * latch to count down.
     */
    private CountDownLatch uploadLatch;

    private static final String EVENT_KEY = "event";
    private static final String TIME_KEY = "time";
    private static final String DATA_KEY = "data";

    private static final String SDK_VERSION_KEY = "sdkversion";
    private static final String DEVICE_ID_KEY = "deviceid";
    private static final String OS_VERSION_KEY = "osversion";

    public StatsUploadTask(TaskCallback listener) {
        super(listener);
    }

    private String buildPayload() {
        // Maps each event name to its recorded timestamps.
        HashMap<String, ArrayList<Long>> statisticsMap = SdkDatabase.getInstance().loadStatistics();
        JSONObject headerObject = new JSONObject();
        // A null or empty map yields "", which makes doInBackground return without sending a
        // request.
        if (statisticsMap == null || statisticsMap.size() == 0) {
            return "";
        }
        try {
            // The fixed number 44 is sent as the sdkversion header value.
            headerObject.put(SDK_VERSION_KEY, 44);
            headerObject.put(DEVICE_ID_KEY, MetaInfo.getImei());
            headerObject.put(OS_VERSION_KEY, MetaInfo.getOsVersion());
            JSONArray dataList = new JSONArray();
            // Each entry becomes {"event": name, "time": [t...]} inside the "data" array. For
            // example, a→[100,250] and b→[180] leave maxTime at 250.
            for (HashMap.Entry<String, ArrayList<Long>> ITENM : statisticsMap.entrySet()) {
                JSONObject eventObj = new JSONObject();
                eventObj.put(EVENT_KEY, ITENM.getKey());
                JSONArray timeList = new JSONArray();
                for (Long value : ITENM.getValue()) {
                    maxTime = Math.max(value, maxTime);
                    timeList.put(value);
                }
                eventObj.put(TIME_KEY, timeList);
                dataList.put(eventObj);
            }
            headerObject.put(DATA_KEY, dataList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return headerObject.toString();
    }

    @Override
    protected Object[] doInBackground(Object[] args) {
        uploadLatch = new CountDownLatch(1);
        Logger.info(StatsUploadTask.class, "开始上传统计信息");
        String json = buildPayload();
        // final so the anonymous callback can write into it. On an empty payload both slots stay
        // null.
        final Object[] result = new Object[2];
        if (TextUtils.isEmpty(json)) {
            return result;
        }
        // The request is posted to ApiUrls.ApiEndpoints.getFloatWindowActivityUrl() with the JSON
        // as its body.
        FormRequestTask.FormBuilder builder = new FormRequestTask.FormBuilder<>();
        builder.setUrl(ApiUrls.ApiEndpoints.getFloatWindowActivityUrl());
        builder.setBody(HttpClientHolder.createJsonBody(json));
        builder.setCallback(new YXGameCallbackListener<Void>() {

            @Override
            public void callback(int resultCode, Void data) {
                // Only resultCode 0 counts as success. Both branches put 200 in slot 0, so slot 1
                // alone tells success (maxTime) from failure (-1).
                if (resultCode == 0) {
                    //结果为success
                    result[0] = 200;
                    result[1] = maxTime;
                } else {
                    //结果为失败
                    result[0] = 200;
                    result[1] = -1;
                }
                // Releases the waiting doInBackground thread. Without it, await would not return.
                uploadLatch.countDown();
            }
        });
        GameTaskManager.submitRequest(builder);
        try {
            // Turns the asynchronous request into a synchronous result on the background thread.
            // If the wait is interrupted, the array is returned as filled so far.
            uploadLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }
}
