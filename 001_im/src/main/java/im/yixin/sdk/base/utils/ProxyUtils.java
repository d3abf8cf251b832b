/*
 * Sends each channel-server request as a form POST through one shared OkHttp client and routes the
 * reply back by reflection. Each public method passes a request name and field pairs to post,
 * which enqueues the call. deliver or deliverError then matches a method on the receiver and runs
 * it on the main thread through invokeOnMainThread. findMethod searches the receiver's class and
 * its superclasses, so reply methods may be private.
 */
package im.yixin.sdk.base.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 渠道服务器的请求。每个请求的回复在主线程交给调用者的 refreshXxx(Bean)（Xxx 为请求名，
 * 参数类型即回复的解析类型）；服务器拒绝（非200）或网络失败时交给 xxxError(Integer, String)，
 * 没有时交给 showErrorMessage(Integer, String)。网络失败的错误码为 444。
 */
public class ProxyUtils {

    private static final String TAG = "ProxyUtils";
    /**
     * Each request URL is this base followed by the caller's path, given without a leading slash,
     * as in member/antiAddition/heartbeat.
     */
    private static final String BASE_URL = "https://api.paysdk.example/api/";
    /**
     * Used when the call fails or its body cannot be read, so receivers can tell a network failure
     * from codes the server sends.
     */
    public static final int NETWORK_ERROR = 444;

    /**
     * 回复方法名不是 refresh + 请求名的请求
     */
    private static final Map<String, String> REPLY_METHODS = new HashMap<>();

    static {
        // Without these entries, createOrder would reply to refreshCreateOrder, and zfbPayOrder to
        // refreshZfbPayOrder, since deliver capitalises only the first letter. Error method names
        // are still built from the request name.
        REPLY_METHODS.put("createOrder", "refreshRechargeOnlinePay");
        REPLY_METHODS.put("zfbPayOrder", "refreshZFBPayOrder");
    }

    private static ProxyUtils instance;

    /**
     * One client serves every request, so its connection pool and threads are shared.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();
    /**
     * OkHttp runs enqueue callbacks on its own threads, so replies are posted through this
     * main-looper handler before they reach the receiver.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ProxyUtils() {
    }

    /**
     * synchronized, so two threads cannot each build an instance.
     */
    public static synchronized ProxyUtils getHttpProxy() {
        if (instance == null) {
            instance = new ProxyUtils();
        }
        return instance;
    }

    public void init(Object receiver, String path, String appInfo, String appKey, String versionName, String versionCode) {
        // Every request method has this shape: the name passed to post picks the receiver's
        // refreshInit and initError, and the remaining arguments are form fields, in order.
        post(receiver, "init", path, "appInfo", appInfo, "appKey", appKey, "versionName", versionName, "versionCode", versionCode);
    }

    public void login(Object receiver, String path, String appInfo, String username, String password, String time, String device, String imei, String from) {
        post(receiver, "login", path, "appInfo", appInfo, "username", username, "password", password, "time", time, "device", device, "imei", imei, "from", from);
    }

    public void accountOrPhoneExist(Object receiver, String path, String appInfo, String username, long time) {
        // time arrives as a long and is turned into text, because every form value is a string.
        post(receiver, "accountOrPhoneExist", path, "appInfo", appInfo, "username", username, "time", String.valueOf(time));
    }

    public void registByUserName(Object receiver, String path, String appInfo, String username, String password, String time, String device, String imei, String from) {
        post(receiver, "registByUserName", path, "appInfo", appInfo, "username", username, "password", password, "time", time, "device", device, "imei", imei, "from", from);
    }

    public void realName(Object receiver, String path, String token, String realName, String cardId, String time) {
        post(receiver, "realName", path, "token", token, "realName", realName, "cardId", cardId, "time", time);
    }

    public void sentSmsCaptcha(Object receiver, String path, String token, String mobile, String type) {
        post(receiver, "sentSmsCaptcha", path, "token", token, "mobile", mobile, "type", type);
    }

    public void bindOrUpdateUserPhone(Object receiver, String path, String token, String mobile, String code, String action, String password, String from, String device, String time) {
        post(receiver, "bindOrUpdateUserPhone", path, "token", token, "mobile", mobile, "code", code, "action", action, "password", password, "from", from, "device", device, "time", time);
    }

    public void saveDownLoadInfo(Object receiver, String path, String token, String appInfo, String time) {
        post(receiver, "saveDownLoadInfo", path, "token", token, "appInfo", appInfo, "time", time);
    }

    public void addAccount(Object receiver, String path, String token, String appInfo, String smallAccountName) {
        post(receiver, "addAccount", path, "token", token, "appInfo", appInfo, "smallAccountName", smallAccountName);
    }

    public void cashCouponList(Object receiver, String path, String token, String time, String appInfo, String money) {
        post(receiver, "cashCouponList", path, "token", token, "time", time, "appInfo", appInfo, "money", money);
    }

    public void createOrder(Object receiver, String path, String token, String money, String payway, String from, String remark, String appInfo, String imei, String device,
                            String gameRole, String gameArea, String productName, String productDesc, String cpOrderNo, String otherInfo) {
        // The reply goes to refreshRechargeOnlinePay through REPLY_METHODS, but errors still go to
        // createOrderError or showErrorMessage.
        post(receiver, "createOrder", path, "token", token, "money", money, "payway", payway, "from", from, "remark", remark, "appInfo", appInfo, "imei", imei, "device", device,
                "gameRole", gameRole, "gameArea", gameArea, "productName", productName, "productDesc", productDesc, "cpOrderNo", cpOrderNo, "otherInfo", otherInfo);
    }

    public void completeOrderDjq(Object receiver, String path, String token, String orderId, String realPay, String couponPrice, String time) {
        post(receiver, "completeOrderDjq", path, "token", token, "orderId", orderId, "realPay", realPay, "couponPrice", couponPrice, "time", time);
    }

    public void zfbPayOrder(Object receiver, String path, String token, String orderId, String realPay, String time) {
        post(receiver, "zfbPayOrder", path, "token", token, "orderId", orderId, "realPay", realPay, "time", time);
    }

    public void isPaySucess(Object receiver, String path, String token, String cpOrderNo, String time) {
        post(receiver, "isPaySucess", path, "token", token, "cpOrderNo", cpOrderNo, "time", time);
    }

    public void payFcmCheck(Object receiver, String path, String token, String price, String from, String remark, String appInfo) {
        post(receiver, "payFcmCheck", path, "token", token, "price", price, "from", from, "remark", remark, "appInfo", appInfo);
    }

    public void syncGameData(Object receiver, String path, String token, String level, String appInfo, String roleId, String roleName, String serverId, String serverName,
                             String experience, String attach, String time) {
        post(receiver, "syncGameData", path, "token", token, "level", level, "appInfo", appInfo, "roleId", roleId, "roleName", roleName, "serverId", serverId,
                "serverName", serverName, "experience", experience, "attach", attach, "time", time);
    }

    public void heartbeat(Object receiver, String path, String token, String appInfo, String time) {
        // HeartbeatTask is the receiver of this request.
        post(receiver, "heartbeat", path, "token", token, "appInfo", appInfo, "time", time);
    }

    /**
     * nameValues：参数名、参数值交替。
     */
    private void post(final Object receiver, final String name, String path, String... nameValues) {
        FormBody.Builder form = new FormBody.Builder();
        // nameValues must hold an even count: the pair "token","t1","time","5" gives two fields,
        // and an odd count fails when reading i + 1. A null value is sent as an empty string, so
        // every field is present.
        for (int i = 0; i < nameValues.length; i += 2) {
            form.add(nameValues[i], nameValues[i + 1] == null ? "" : nameValues[i + 1]);
        }
        Request request = new Request.Builder().url(BASE_URL + path).post(form.build()).build();
        // enqueue returns at once; the callbacks below run later on an OkHttp thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, name + ": " + e);
                deliverError(receiver, name, NETWORK_ERROR, "网络连接失败，请检查网络");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    // Reading the body consumes it; a read failure is treated as a network failure
                    // and reported as 444.
                    body = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                // isSuccessful covers statuses 200 to 299; any such body goes to the reply method,
                // which parses it into its own bean.
                if (response.isSuccessful()) {
                    deliver(receiver, name, body);
                    return;
                }
                // The defaults come from the status: 500 gives code 500 and msg 服务器错误500. A JSON
                // body with code and msg replaces both. A body that is not JSON keeps the
                // defaults. A body with code but no msg keeps the new code and the default msg,
                // because code is assigned first.
                int code = response.code();
                String msg = "服务器错误" + code;
                try {
                    JsonObject json = gson.fromJson(body, JsonObject.class);
                    code = json.get("code").getAsInt();
                    msg = json.get("msg").getAsString();
                } catch (Exception e) {
                    Log.e(TAG, name + ": " + body);
                }
                deliverError(receiver, name, code, msg);
            }
        });
    }

    private void deliver(final Object receiver, String name, String body) {
        // For example, login replies to refreshLogin and isPaySucess to refreshIsPaySucess, unless
        // REPLY_METHODS names another method.
        String replyName = REPLY_METHODS.containsKey(name) ? REPLY_METHODS.get(name)
                : "refresh" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        // A null type list matches any one-argument method, and that argument's type is what Gson
        // parses the body into.
        final Method method = findMethod(receiver.getClass(), replyName, null);
        // With no reply method, the failure is only logged and the receiver gets no call.
        if (method == null) {
            Log.e(TAG, receiver.getClass().getName() + " has no " + replyName);
            return;
        }
        final Object bean;
        try {
            // A parse failure goes down the error path with code -1.
            bean = gson.fromJson(body, method.getParameterTypes()[0]);
        } catch (Exception e) {
            deliverError(receiver, name, -1, "数据解析失败");
            return;
        }
        invokeOnMainThread(receiver, method, bean);
    }

    private void deliverError(Object receiver, String name, int code, String msg) {
        // The types must be exactly Integer and String, so a method declared with an int parameter
        // is not found.
        Method method = findMethod(receiver.getClass(), name + "Error", new Class[]{Integer.class, String.class});
        if (method == null) {
            method = findMethod(receiver.getClass(), "showErrorMessage", new Class[]{Integer.class, String.class});
        }
        if (method == null) {
            Log.e(TAG, receiver.getClass().getName() + " has no error method for " + name + ": " + code + " " + msg);
            return;
        }
        invokeOnMainThread(receiver, method, code, msg);
    }

    private void invokeOnMainThread(final Object receiver, final Method method, final Object... args) {
        // Posting to the main looper runs the receiver's methods on the main thread, in the order
        // they were posted.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    method.invoke(receiver, args);
                } catch (Exception e) {
                    // Any reflection failure, including an exception thrown by the receiver's own
                    // method, is rethrown on the main thread under the method's name.
                    throw new RuntimeException(method.getName(), e);
                }
            }
        });
    }

    /**
     * 在类及其父类中找方法；parameterTypes 为 null 时找名字相同的单参数方法。
     */
    private static Method findMethod(Class<?> cls, String name, Class<?>[] parameterTypes) {
        // Walks from the receiver's class up to Object, so a match in the nearest class wins over
        // one in a superclass.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (!method.getName().equals(name)) {
                    continue;
                }
                Class<?>[] types = method.getParameterTypes();
                if (parameterTypes == null ? types.length == 1 : java.util.Arrays.equals(types, parameterTypes)) {
                    // Lets private and protected reply methods, such as HeartbeatTask's, be
                    // invoked.
                    method.setAccessible(true);
                    return method;
                }
            }
        }
        return null;
    }
}
