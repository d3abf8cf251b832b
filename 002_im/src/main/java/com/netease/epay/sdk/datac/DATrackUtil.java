/*
 * Collects analytics events from the payment SDK and uploads each one as a single HTTP GET on a
 * shared thread pool. init must run once first: it builds the HTTP client and fills FIXEDPARAM
 * with device and session values that wrapData copies into every event. trackEvent adds the flow
 * step, business type and user id to the caller's map and hands a copy to DAUploadRunnable. On a
 * worker thread that runnable turns the map into Base64 JSON through wrapData, URL-encodes it and
 * sends it, while batchSendEvent skips the wrapping and sends a prepared string. Failed sends are
 * dropped.
 */
package com.netease.epay.sdk.datac;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.NetworkUtils;
import com.netease.epay.sdk.base.util.SdkBase64;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.BizType;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据c上报工具类
 *
 */
public class DATrackUtil {

    private static final int NUM_CPU_BOUND_THREADS = Runtime.getRuntime().availableProcessors();
    /**
     * Fixed pool of twice the processor count, e.g. 8 threads on a 4-core device; every upload
     * runs here so event calls never block the caller on network I/O, and extra tasks wait in the
     * pool's queue.
     */
    static final ExecutorService sBoundExecutor = Executors.newFixedThreadPool(NUM_CPU_BOUND_THREADS * 2);
    /**
     * Built only in init and used directly by DAUploadRunnable.run, so init must have run before
     * any queued upload executes.
     */
    private static OkHttpClient sOkHttpClient;

    /**
     * Makes init do its work once per process; later calls keep the first client and the first
     * session UUID.
     */
    private static boolean inited = false;
    /**
     * Values common to every event, written by init and read by wrapData on worker threads as the
     * starting fields of each JSON object.
     */
    private static final HashMap<String, String> FIXEDPARAM = new HashMap<>(30);

    /**
     * Key under which trackEvent stores the event id and from which wrapData lifts it to the top
     * level.
     */
    private static final String EVENTID = "eventId";

    private static final String HOST = "https://hubble.example/track/s";

    /**
     * Queues a string that is sent as-is apart from URL-encoding; it gets no fixed fields,
     * timestamp or Base64 step, so the caller must pass an already formatted payload, and a null
     * or empty string leads to no request.
     */
    public static void batchSendEvent(String data) {
        sBoundExecutor.submit(new DAUploadRunnable(data));
    }


    /**
     * Must be called before any event is sent; it reads display metrics and the carrier from the
     * given context.
     */
    public static void init(Context context) {
        if (inited)
            return;

        sOkHttpClient = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // After this call the map holds exactly the fields put below.
        FIXEDPARAM.clear();
        FIXEDPARAM.put("dataType", "e");
        FIXEDPARAM.put("sdkType", "Android");
        FIXEDPARAM.put("epaySDKVersion", "android4.7.3");
        FIXEDPARAM.put("appKey", "YOUR_DATA_C_APP_KEY");
        // A new random UUID each time init does its work, so all events from one run share one
        // session id.
        FIXEDPARAM.put("sessionUuid", UUID.randomUUID().toString());
        FIXEDPARAM.put("appVersion", "android4.7.3");
        FIXEDPARAM.put("appChannel", context.getPackageName());
        FIXEDPARAM.put("devicePlatform", "Android");
        FIXEDPARAM.put("deviceOs", "Android");
        FIXEDPARAM.put("deviceOsVersion", Build.VERSION.RELEASE);
        FIXEDPARAM.put("deviceModel", Build.MODEL);
        FIXEDPARAM.put("deviceManufacturer", Build.MANUFACTURER);
        // density is the scale factor as text, e.g. 3.0f becomes "3.0"; the width and height below
        // are raw pixel counts.
        FIXEDPARAM.put("deviceResolution", "" + dm.density);
        FIXEDPARAM.put("screenWidth", "" + dm.widthPixels);
        FIXEDPARAM.put("screenHeight", "" + dm.heightPixels);
        FIXEDPARAM.put("deviceCarrier", NetworkUtils.getNetworkOperator(context));
        FIXEDPARAM.put("localeLanguage", Locale.getDefault().getLanguage());

        // Set last, so if any step above throws, a later call runs init again.
        inited = true;
    }

    private static void print(Map<String, String> params) {
    }

    /**
     * Adds category and label to the caller's map, creating one when it is null, and passes it on;
     * unlike the two-argument form, a null map still yields an event here, and a supplied map is
     * changed in place.
     */
    public static void trackEvent(String eventId, String category, String label, Map<String, String> params) {

        if (params == null) params = new HashMap<>();

        params.put("category", category);
        params.put("label", label);

        trackEvent(eventId, params);
    }


    /**
     * A null map means nothing is queued. Otherwise the caller's map gets the event id, the
     * router's current steps, the business type and, when known, the user id; the runnable then
     * copies it, so later caller changes don't reach the upload.
     */
    public static void trackEvent(String eventId, Map<String, String> params) {
        if (params == null) {
            return;
        }

        params.put(EVENTID, eventId);
        params.put("businessSequence", ControllerRouter.getSteps());
        params.put("businessType", BizType.getBizTypeString(CoreData.bizType));

        // userId is left out, not sent empty, when there are no credentials or the id is empty.
        if (BaseData.userCredentials != null && !TextUtils.isEmpty(BaseData.userCredentials.userId))
            params.put("userId", BaseData.userCredentials.userId);

        print(params);
        sBoundExecutor.submit(new DAUploadRunnable(params));
    }

    /**
     * 数据格式化
     */
    public static String wrapData(Map<String, String> attributes) {
        // Builds one event: the fixed fields, then eventId, category, label and userId moved from
        // attributes to the top level, then occurTime, with whatever is left nested under
        // "attributes". Moved keys are removed from the map so they are not sent twice. Returns
        // the Base64 of the JSON text, or "" on a JSONException, which makes the runnable skip
        // sending.
        try {
            JSONObject dataObj = new JSONObject(FIXEDPARAM);

            if (attributes.containsKey(EVENTID)) {
                dataObj.put(EVENTID, attributes.get(EVENTID));
                attributes.remove(EVENTID);
            } else {
                // Events without an id, such as maps not built by trackEvent, still get a fixed
                // default id.
                dataObj.put("eventId", "android-sdk");
            }

            if (attributes.containsKey("category")) {
                dataObj.put("category", attributes.get("category"));
                attributes.remove("category");
            }

            if (attributes.containsKey("label")) {
                dataObj.put("label", attributes.get("label"));
                attributes.remove("label");
            }

            if (attributes.containsKey("userId")) {
                dataObj.put("userId", attributes.get("userId"));
                attributes.remove("userId");
            }

            // Milliseconds since the epoch at wrapping time on the worker thread, which can lag
            // the trackEvent call when the queue is busy.
            dataObj.put("occurTime", System.currentTimeMillis());

            JSONObject attributesObj = new JSONObject(attributes);

            dataObj.put("attributes", attributesObj);

            LogUtil.d("DATrackUtil_wrapData:" + dataObj.toString());

            // The Base64 text still contains '+', '/' and '=', which run escapes before putting it
            // in the URL.
            return SdkBase64.encode(dataObj.toString().getBytes());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Runs on a worker thread
     */
    private static class DAUploadRunnable implements Runnable {
        /**
         * Never null; the string constructor leaves it empty, which is how run tells the two modes
         * apart.
         */
        private Map<String, String> properties = new HashMap<>();
        private String data;


        public DAUploadRunnable(String data) {
            this.data = data;
        }

        /**
         * Copies the entries, so wrapData's removals act on this copy and not on the map passed to
         * trackEvent.
         */
        public DAUploadRunnable(Map<String, String> properties) {
            this.properties.putAll(properties);
        }

        @Override
        public void run() {

            // Map mode replaces data with the wrapped map; string mode keeps the constructor's
            // data.
            if (properties != null && !properties.isEmpty()) {
                String str = wrapData(properties);
                data = str;
            }
            // Covers a null string from batchSendEvent and the "" wrapData returns on failure; no
            // request is made.
            if (TextUtils.isEmpty(data)) {
                return;
            }
            Response response = null;
            Request.Builder request = new Request.Builder();
            // The app key goes out as its digest in a header.
            request.addHeader("X-SHA1-APPKEY", DigestUtil.getSHA("YOUR_DATA_C_APP_KEY"));//加入AppKey
            request.addHeader("X-CLIENT-IP", "127.0.0.1");
            try {
                // Escapes the Base64 text for the query string, e.g. "ab+/=" becomes
                // "ab%2B%2F%3D"; if encoding throws, the unescaped text is sent.
                data = URLEncoder.encode(data, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                LogUtil.e("DATrackUtil : url encode error", e);
            }
            // The whole event travels in the URL of a GET request, the builder's default method.
            request.url(HOST + "?data=" + data);
            try {
                // Blocking call, which is why this only runs on a pool thread; a non-2xx code is
                // just logged, not retried.
                response = sOkHttpClient.newCall(request.build()).execute();
                LogUtil.d("DATrackUtil_wrapData:code" + response.code() + "msg" + response.message());
            } catch (IOException e) {
                //报错就算发送失败，不再重新发送
                e.printStackTrace();
            } finally {
                // Closing releases the connection to the client's pool; response stays null when
                // execute threw.
                if (response != null) {
                    response.close();
                }
            }
        }
    }


    /**
     * Values for the eventId argument of trackEvent.
     */
    public static class EventID {

        public static final String INITIALIZE_ERROR = "initializeError";

        public static final String PAY = "pay";// 点击支付按钮事件（具体支付参数、支付通道等信息，自行添加）

        public static final String BACK_BUTTON_CLICKED = "backButtonClicked";

        public static final String ADD_NEW_CARD = "addNewCard";//点击新增加卡片按钮事件

        public static final String SWITCH_PAY_METHOD = "switchPayMethod";//点击切换支付方式按钮事件

        public static final String CHECK_PREFERENTIAL_DETAIL = "checkPreferentialDetail";//点击查看优惠详情按钮事件

        public static final String SWITCH_PREFERENTIAL = "switchPreferential";//点击切换优惠按钮事件

        public static final String FIND_PASSWORD_BUTTON_CLICKED = "findPasswordButtonClicked";//单击找回密码按钮

        public static final String GET_VERIFICATION_CODE_BUTTON_CLICKED = "getVerificationCodeButtonClicked";//单击获取验证码按钮

        public static final String CAN_NOT_RECEIVE_VERIFICATION_CODE_BUTTON_CLICKED = "canNotReceiveVerificationCodeButtonClicked";//单击收不到验证码按钮

        public static final String CONFIRM_BUTTON_CLICKED = "confirmButtonClicked";//单击确定按钮

        public static final String NEXT_BUTTON_CLICKED = "nextButtonClicked";//单击下一步按钮

        public static final String CHECK_MARKETING_INFO = "checkMarketingInfo";//单击查看营销信息按钮

        public static final String FLASH_LIGHT_BUTTON_CLICKED = "flashlightButtonClicked";//单击照明按钮

        public static final String SCAN_RESULT = "scanResult";//识别结果

        public static final String ENTER = "enter";//页面出现时点击

        public static final String INPUT_FINISHED = "inputFinished";//输入完毕

        public static final String BEGIN_DETECT = "beginDetect";//点击开始检测

        public static final String ENTRY_DETECT_RESULT = "entryDetectResult";//细节检测结果

        public static final String CONFIRM_GO_BACK = "confirmGoBack";//确认返回

        public static final String CANCEL_GO_BACK = "cancelGoBack";//取消返回

        public static final String RETRY_DETECT = "retryDetect";//再次检测

        public static final String FACE_DETECT_RESULT = "faceDetectResult";//人脸检测结果

        public static final String CANCEL_RETRY_DETECT = "cancelRetryDetect";//取消重新检测

        public static final String RE_UPLOAD = "reupload";//重传

        public static final String CONFIRM_FINISHED = "confirmFinshed";//确认完成

        public static final String LICENSE_DOWNLOAD_FAIL = "licenseDownloadFail";//获取License文件失败

        public static final String CANCEL_RE_UPLOAD = "cancelReupload";//取消重传

        public static final String SCAN_RESULT_WRONG = "scanResultWrong";//识别结果误报

        public static final String CLOSE_BUTTON_CLICKED = "closeButtonClicked";//单击关闭按钮
    }

    /**
     * Values for trackEvent's category argument, sent as a top-level field.
     */
    public static class Category {

        public static final String SET_SHORT_PASSWORD = "setShortPassword";//设置支付密码

        public static final String VALIDATE_SHORT_PASSWORD = "validateShortPassword";//支付密码验证

        public static final String PAY = "pay";//支付

        public static final String BANK_CARD_OCR = "bankCardOCR";//银行卡OCR

        public static final String CREDIT_PAY = "creditPay";//信用支付

        public static final String FACE_DETECT = "faceDetect";//活体检测

        public static final String VALIDATE_BINDED_CARD = "validateBindedCard";//添加银行卡验证已绑卡

        public static final String ADD_CARD = "addCard";//添加银行卡
    }

    /**
     * Values for trackEvent's label argument, naming the page an event came from.
     */
    public static class Label {

        public static final String SET_NEW_SHORT_PASSWORD = "setNewShortPassword";//设置新支付密码页

        public static final String CONFIRM_NEW_SHORT_PASSWORD = "confirmNewShortPassword";//确认支付密码页

        public static final String VALIDATE_SHORT_PASSWORD = "validateShortPassword";//验证支付密码页

        public static final String PAY_INFO = "payInfo";//支付页

        public static final String PAY_METHOD = "payMethod";//支付方式页

        public static final String INPUT_CARD_INFO = "inputCardInfo";//添加银行卡界面

        public static final String INPUT_CARD_NUM = "inputCardNum";//银行卡号页面

        public static final String BANK_CARD_SCAN = "bankCardScan";//添加银行卡扫描页面

        public static final String BANK_CARD_SCAN_RESULT = "bankCardScanResult";//扫描结果验证

        public static final String INPUT_VERIFICATION_CODE = "inputVerificationCode";//输入验证码页面

        public static final String CREDIT_PAY = "creditPay";//信用支付页

        public static final String FACE_DETECT = "faceDetect";//检测页

        public static final String SELECT_CARD = "selectCard";//选择银行卡页面

        public static final String PREFERENTIAL_DETAIL = "preferentialDetail";//优惠详情页

    }

    /**
     * Keys for extra entries in the params map; they end up under "attributes" in the uploaded
     * JSON.
     */
    public static class Attribute {

        public static final String CARD_TYPE = "cardType";

        public static final String BIZ_TYPE = "bizType";

        public static final String ENTRY_TYPE = "entryType";

        public static final String PAY_METHOD = "payMethod";

        public static final String PREFERENTIAL_TYPE = "preferentialType";

        public static final String ERROR_TYPE = "errorType";

        public static final String ERROR = "error";

        // 检测结果  1 - 成功，2 - 存在，3 - 无卡，4 - 未激活
        public static final String DETECT_ENTRIES = "detectEntries";

        public static final String LEVEL = "level";//当前信用等级

        public static final String CONDITION = "condition";//升级条件

        public static final String RESULT = "result";//结果 1 - 成功 2 - 关闭 3 - 检测为同一人，创建虚拟人脸失败 4 - 检测不再同一人

        /**
         * Same key trackEvent fills from the router, so a caller value under it is overwritten.
         */
        public static final String BUSINESS_SEQUENCE = "businessSequence";

    }
}
