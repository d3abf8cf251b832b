/*
 * Answers a page's capability query: given a JSON string holding a jsApiList array and an executor
 * object, it reports for each listed name whether the executor's class declares a method of that
 * name carrying the JsApi annotation. getJsApiMethodNames reflects over the executor's class once
 * and keeps the resulting name set in a static per-class cache. checkJsApi parses the request and
 * passes the list and that set to buildCheckResult, which builds a name-to-boolean object.
 * Failures come back as an errMsg entry in the returned object, never as a thrown exception.
 */
package im.yixin.common.web;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsApiChecker {

    // uniform resource scheme for yixin url
    public static final String YIXIN_SCHEME = "yixin:";
    // uniform resource scheme for http url
    public static final String HTTP_SCHEME = "http:";
    // uniform resource scheme for https url
    public static final String HTTPS_SCHEME = "https:";

    /**
     * Checks this apis.
     */
    public static final String CHECK_JS_API = "checkJsApi";
    /**
     * checks method result.
     */
    public static final String CHECK_RESULT_KEY = "checkResult";

    // api methods
    public static final String STORAGE_WRITE = "storageWrite";
    public static final String STORAGE_READ = "storageRead";
    public static final String COPY_STRING = "copyString";
    public static final String HTTP_RELAY = "httpRelay";
    public static final String TOAST = "toast";
    public static final String CAPTURE_NEXT_BACK_ACTION = "captureNextBackAction";
    public static final String CANCEL_LAST_BACK_ACTION_CAPTURE = "cancelLastBackActionCapture";
    public static final String GET_NETWORK_TYPE = "getNetworkType";
    public static final String OPEN_URL = "openURL";
    public static final String OPEN_VIDEO = "openVideo";
    public static final String ALERT = "alert";
    public static final String GET_USER_INFO = "getUserInfo";
    public static final String FINISH = "finish";

    // ui methods
    public static final String SHOW_PROGRESS_HUD = "showMBProgressHUD";
    public static final String HIDE_PROGRESS_HUD = "hideMBProgressHUD";
    public static final String SHOW_ACTION_SHEET = "showActionSheet";

    public static final String SHARE_TO_WEB = "shareToWeb";

    public static final String HUBBLE_TRACK = "hubbleTrack";

    public static final String SET_TITLE = "setTitle";
    public static final String SET_CLOSE_VISIBILITY = "setCloseVisibility";

    public static final String ERR_MSG = "errMsg";
    public static final String JS_API_LIST = "jsApiList";

    /**
     * Maps an executor's runtime class to the names of its JsApi-annotated methods; created lazily
     * on the first lookup and never cleared, so reflection runs at most once per class.
     */
    private static HashMap<Class, HashSet<String>> apiMethodCache;

    private static HashSet<String> getJsApiMethodNames(Object executor) {
        if (apiMethodCache == null) {
            apiMethodCache = new HashMap<>();
        }

        Class<?> clazz = executor.getClass();
        HashSet<String> names = apiMethodCache.get(clazz);
        if (names == null) {
            names = new HashSet<>();
            // getDeclaredMethods covers methods declared on the runtime class itself, private ones
            // included, but not inherited ones, so an annotated method defined only in a
            // superclass is not reported.
            Method[] methods = clazz.getDeclaredMethods();
            for (Method method : methods) {
                if (method.isAnnotationPresent(JsApi.class)) {
                    names.add(method.getName());
                }
            }
            // An empty set is cached too, so a class without annotated methods is not scanned
            // again on later checks.
            apiMethodCache.put(clazz, names);
        }

        return names;
    }

    public static JSONObject checkJsApi(String args, Object executor) {
        JSONObject all = new JSONObject();
        try {
            HashSet<String> names = getJsApiMethodNames(executor);
            // An executor with no annotated methods yields only errMsg, and args is never parsed
            // in that case.
            if (names == null || names.size() == 0) {
                all.put(ERR_MSG, "params is null");
                return all;
            }
            // Malformed args throws here, as does a jsApiList that is not an array; the catch-all
            // below turns any such exception into errMsg "params parse error" in place of
            // checkResult.
            JSONObject params = new JSONObject(args);
            if (!params.has(JS_API_LIST)) {
                all.put(ERR_MSG, "params is null");
                return all;
            }

            JSONArray jsApiList = params.getJSONArray(JS_API_LIST);
            if (jsApiList == null || jsApiList.length() == 0) {
                all.put(ERR_MSG, "params is null");
            }

            // Example: jsApiList ["toast","foo"] with an executor whose annotated methods include
            // toast gives {"checkResult":{"toast":true,"foo":false}}.
            all.put(CHECK_RESULT_KEY, buildCheckResult(jsApiList, names));
        } catch (Exception e) {
            try {
                all.put(ERR_MSG, "params parse error");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return all;
    }

    private static JSONObject buildCheckResult(JSONArray jsApiList, HashSet<String> names) {
        JSONObject checkResult = new JSONObject();
        int length = jsApiList.length();

        for (int index = 0; index < length; index++) {
            try {
                // An element that getString rejects is logged and skipped, so the rest of the list
                // is still checked; a name listed twice collapses into one key with the same
                // value.
                String apiName = jsApiList.getString(index);
                boolean check = names.contains(apiName);
                checkResult.put(apiName, check);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return checkResult;
    }

}
