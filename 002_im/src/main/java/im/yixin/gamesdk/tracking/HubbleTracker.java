/*
 * Wraps the DATracker analytics SDK. init() enables the tracker with the app key, version and
 * channel, then registers common properties sent with events, installs CrashHandler, and hooks the
 * singleton into LoginManager's account callbacks. The trackEvent overloads silently drop calls
 * with empty names or parameters. The account callbacks log the user in to or out of DATracker and
 * record a login-success event with the OAuth source.
 */
package im.yixin.gamesdk.tracking;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.WebView;

import com.netease.mobidroid.DATracker;

import im.yixin.common.log.Logger;
import im.yixin.gamesdk.api.YXGameConfig;
import im.yixin.gamesdk.authorization.AccountStateListener;
import im.yixin.gamesdk.authorization.LoginManager;
import im.yixin.gamesdk.authorization.OnAccountListener;
import im.yixin.gamesdk.authorization.source.OAuthSource;
import im.yixin.gamesdk.bootstrap.SdkInitializer;
import im.yixin.gamesdk.meta.InnerGameAccount;
import im.yixin.gamesdk.meta.MetaInfo;

import java.util.HashMap;
import java.util.Map;

public class HubbleTracker implements OnAccountListener ,AccountStateListener{
  private static final String TAG = "HubbleEventTracker";
  private static final String APP_KEY = "YOUR_HUBBLE_APP_KEY";

  private boolean enabled = true;

  /**
   * volatile lets the double-checked locking in getInstance publish a fully constructed object to
   * other threads.
   */
  private volatile static HubbleTracker instance = null;

  public static HubbleTracker getInstance() {
    if (instance == null) {
      synchronized (HubbleTracker.class) {
        if (instance == null) {
          instance = new HubbleTracker();
        }
      }
    }
    return instance;
  }

  private HubbleTracker() {
  }

  /**
   * 注意修改APP_KEY
   */
  public static void init(Context context) {
    Logger.info(HubbleTracker.class, "初始化Hubble统计环境");
    // The version name and channel passed here come from MetaInfo, the same source used for the
    // channel property below.
    DATracker.enableTracker(context, APP_KEY, MetaInfo.versionName(), MetaInfo.getChannelInfo().getChannel(), true, false);
    // Runs after enableTracker and before the listeners are registered, so the properties are set
    // before any login event is tracked from here.
    registerSuperProperties();
    CrashHandler.getInstance().install();
    //注册为登陆状态监听listener
    LoginManager.getInstance().getAccount(getInstance());
    // Registers the same singleton for later account-state changes such as onLogout.
    LoginManager.getInstance().getAccountManager().addListener(getInstance());
  }

  private static void registerSuperProperties() {
    HashMap<String, String> superProperties = new HashMap<>();
    // The core and pay version values are fixed strings. The shell version is read from
    // YXGameConfig.
    superProperties.put("core_sdk_version", "15.0.1");
    superProperties.put("shell_sdk_version", YXGameConfig.getVersionName());
    superProperties.put("pay_sdk_version", "16");
    superProperties.put("gameid", MetaInfo.getChannelInfo().getGameId());
    superProperties.put("gamename", SdkInitializer.getAppName());
    String channelId = MetaInfo.getChannelInfo().getChannel();
    superProperties.put("channel", channelId);
    superProperties.put("imei", MetaInfo.getImei());
    DATracker.getInstance().registerSuperProperties(superProperties);
  }

  @SafeVarargs
  public static HashMap<String, String> toMap(Pair<String, String>... pairArray) {
    HashMap<String, String> hashMap = null;
    if (pairArray != null && pairArray.length != 0) {
      hashMap = new HashMap<>();
      for (Pair<String, String> pair : pairArray) {
        hashMap.put(String.valueOf(pair.first), String.valueOf(pair.second));
      }
    }
    return hashMap;
  }

  public void showWebView(WebView webView, boolean showUp) {
    DATracker.getInstance().showUpWebView(webView, showUp);
  }

  public void trackEvent(String eventName) {
    // A null or empty name is dropped without logging.
    if (!TextUtils.isEmpty(eventName)) {
      DATracker.getInstance().trackEvent(eventName);
    }
  }

  public void trackEvent(String eventName, String paramName, String value) {
    // All three values must be non-empty, otherwise nothing is sent. A valid triple becomes a
    // one-entry map for the map overload.
    if (!TextUtils.isEmpty(eventName) && !TextUtils.isEmpty(paramName) && !TextUtils.isEmpty(value)) {
      HashMap<String, String> params = new HashMap<>();
      params.put(paramName, value);
      trackEvent(eventName, params);
    }
  }

  public void trackEvent(String eventName, Map<String, String> params) {
    // A null or empty map drops the whole event rather than sending it without parameters.
    if (!TextUtils.isEmpty(eventName) && params != null && !params.isEmpty()) {
      DATracker.getInstance().trackEvent(eventName, params);
    }
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isEnabled() {
    return enabled;
  }

  @Override
  public void onGetAccount(InnerGameAccount innerGameAccount) {
    // A null account is ignored entirely. With an account, the DATracker login happens even when
    // no OAuth source is known; only the loginSuccess event needs one.
    if (innerGameAccount != null) {
      OAuthSource oAuthSource = LoginManager.getInstance().getLoginStatus().getOAuthSource();
      if (oAuthSource != null) {
        // Sends loginSuccess with a "type" parameter set to the OAuth source's getSecondary()
        // value. It is skipped if that value is empty.
        HubbleTracker.getInstance().trackEvent(PageEventNames.LOGIN_SUCCESS, "type", oAuthSource.getSecondary()); //"loginSuccess"
      }
      DATracker.getInstance().loginUser(innerGameAccount.getAccountId());
    }
  }

  @Override
  public void onLogout() {
    // Detaches the DATracker user identity.
    DATracker.getInstance().logoutUser();
  }

  @Override
  public void onAccountChange() {

  }
}
