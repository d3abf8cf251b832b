/*
 * Holds static SDK constants and the mutable state that decides which backend URLs the SDK calls.
 * Each URL getter joins a scheme and host, chosen from the https and domainAvailable flags, with a
 * path picked by setEnvironment. initEnv probes the primary host on a background thread and may
 * change those flags. It then saves the resulting base URL to SharedPreferences and runs the
 * caller's callback on the UI thread, so URLs should be built only after that callback.
 */
package im.yixin.gamesdk.constants;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * SDK内使用常量
 */
public class YXGameConstant {

  /**
   * URL_SAVE_PAYMENT and URL_GET_SIGNATURE_KEY start with their non-test paths; all three mutable
   * path fields are reassigned only by setEnvironment.
   */
  private static final String URL_SAVE_PAYMENT_REL = "/pay/games/add/fusion/trades";
  private static final String URL_SAVE_PAYMENT_TEST = "/pay/mock/thirdpart/fusion/trades";
  private static String URL_SAVE_PAYMENT = URL_SAVE_PAYMENT_REL;

  @Deprecated
  private static final String URL_MOCK_ORDER_REL = "/pay/create/order";
  private static final String URL_MOCK_ORDER_TEST = "/pay/mock/thirdpart/create/order";
  private static String URL_MOCK_ORDER = URL_MOCK_ORDER_TEST;

  private static String URL_SAVE_USER_INFO = "/fusion/user/info";


  private static final String URL_GET_SIGNATURE_KEY_REL = "/pay/fetchSignKey";
  private static final String URL_GET_SIGNATURE_KEY_TEST = "/pay/mock/thirdpart/pay/fetchSignKey";
  private static String URL_GET_SIGNATURE_KEY = URL_GET_SIGNATURE_KEY_REL;

  public static final String PAYMENT_APP_SECRET = "YOUR_PAYMENT_APP_SECRET";

  public static final String LOGIN_ERR_DEFAULT = "-100";

  public static final String TAG = "YXGameSDK";
  /**
   * Cleared by initEnv when the probe throws or gives no usable answer; getDomainName then returns
   * the backup host for every later URL.
   */
  private static boolean domainAvailable = true;

  // SharedPreferences「文件」名称
  public static final String YXSDK_SP_NAME = "yx_game_sdk";


  /**
   * Cleared by initEnv only when this client's environment is not online and the server reports an
   * env other than online; every later URL then uses http.
   */
  private static boolean https = true;

  public static class HttpHeader {

    // 接口需要签名的请求header key
    public static final String KEY_NEED_SIGN = "xx-game-need-sign";
  }

  public enum Environment {
    test,
    pre,
    online
  }

  /**
   * initEnv reads this, so setEnvironment must run before initEnv for the probe result to be
   * judged against the chosen environment.
   */
  private static Environment env = Environment.online;

  private static String getDomainName() {
    Log.d(TAG, "get domainAvailable = " + domainAvailable);
    if (domainAvailable) {
      return "game.example";
    } else {
      return "game-backup.example";
    }
  }

  private static String getBaseURL() {
    if (https) {
      return "https://" + getDomainName();
    } else {
      return "http://" + getDomainName();
    }
  }

  public static String getUrlSaveUserInfo() {
    return getBaseURL() + URL_SAVE_USER_INFO;
  }

  public static String getUrlMockOrder() {
    return getBaseURL() + URL_MOCK_ORDER;
  }

  public static String getUrlGetSignatureKey() {
    return getBaseURL() + URL_GET_SIGNATURE_KEY;
  }

  public static String getUrlSavePayment() {
    return getBaseURL() + URL_SAVE_PAYMENT;
  }

  /**
   * Any environment other than test, including pre, selects the same paths as online.
   */
  public static void setEnvironment(Environment environment) {
    env = environment;
    if (environment == Environment.test) {
      URL_MOCK_ORDER = URL_MOCK_ORDER_TEST;
      URL_GET_SIGNATURE_KEY = URL_GET_SIGNATURE_KEY_TEST;
      URL_SAVE_PAYMENT = URL_SAVE_PAYMENT_TEST;
    } else {
      URL_MOCK_ORDER = URL_MOCK_ORDER_TEST;
      URL_GET_SIGNATURE_KEY = URL_GET_SIGNATURE_KEY_REL;
      URL_SAVE_PAYMENT = URL_SAVE_PAYMENT_REL;
    }
  }

  public static void initEnv(final Activity activity, final Runnable callback) {
    // The probe runs on a new thread because a blocking OkHttp execute is not allowed on Android's
    // main thread.
    new Thread() {
      @Override
      public final void run() {
        OkHttpClient client = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        builder.url("http://game.example/resource/images/common/nil.gif");
        Call call = client.newCall(builder.build());
        try {
          Response response = call.execute();
          // A 200 answer without an env header is handled like a failed probe and switches to the
          // backup host.
          if (response.code() == 200 && null != response.header("env")) {
            String response_env = response.header("env");
            // For example, with env set to test and a header value of test, https is cleared; with
            // env online the header value is ignored and https stays true.
            if (env != Environment.online && !TextUtils.equals(response_env, "online")) {
              https = false;
            }
          } else {
            domainAvailable = false;
          }
          response.close();
          Log.d(TAG, "init domainAvailable = " + domainAvailable);
          // getBaseURL and getDomainName are read after the flags are updated, so the saved values
          // match the probe result; commit writes synchronously, which suits this background
          // thread.
          SharedPreferences sharedPreferences = activity.getSharedPreferences(YXSDK_SP_NAME, Context.MODE_PRIVATE);
          sharedPreferences.edit()
              .putString("base_url", getBaseURL())
              .putString("domain_name", getDomainName())
              .putBoolean("https", https)
              .commit();

          // The callback is posted to the UI thread on both the success and failure paths, so it
          // may touch views.
          activity.runOnUiThread(callback);
        } catch (Exception e) {
          e.printStackTrace();
          // host unreachable: go on with the backup domain, as for a non-200 answer
          domainAvailable = false;
          activity.runOnUiThread(callback);
        }
      }

    }.start();
  }
}
