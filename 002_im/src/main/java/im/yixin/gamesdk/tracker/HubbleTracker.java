/*
 * Singleton bridge between the SDK and the DATracker analytics library. init enables tracking with
 * the channel id and app version, registers super properties, installs CrashHandler and subscribes
 * the singleton to account results and state changes. The event methods drop calls that have an
 * empty event name or empty properties instead of forwarding them. When an account is fetched, it
 * sends a loginSuccess event tagged with the token source and logs the user in; on logout it logs
 * the user out. init reads MetaInfo.getChannelInfo(), so MetaInfo.init must run first.
 */
package im.yixin.gamesdk.tracker;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.WebView;

import com.netease.mobidroid.DATracker;

import im.yixin.common.log.Logger;
import im.yixin.gamesdk.api.YXGameConfig;
import im.yixin.gamesdk.authorization.AccountCallback;
import im.yixin.gamesdk.authorization.AccountStateListener;
import im.yixin.gamesdk.authorization.AuthManager;
import im.yixin.gamesdk.authorization.source.OAuthSource;
import im.yixin.gamesdk.meta.GameAccount;
import im.yixin.gamesdk.meta.MetaInfo;
import im.yixin.gamesdk.plugin.PluginHost;

import java.util.HashMap;
import java.util.Map;

/**
 * 包含hubble统计功能
 */
public class HubbleTracker implements AccountCallback, AccountStateListener {

    private static final String TAG = "HubbleEventTracker";
    private static final String APP_KEY = "YOUR_HUBBLE_APP_KEY";
    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile HubbleTracker instance;

    private boolean enabled = true;

    private HubbleTracker() {
    }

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

    @SafeVarargs
    public static HashMap<String, String> toMap(Pair<String, String>... properties) {
        if (null == properties || properties.length == 0) {
            return null;
        }
        HashMap<String, String> requestParams = new HashMap<>();
        for (Pair<String, String> property : properties) {
            requestParams.put(String.valueOf(property.first), String.valueOf(property.second));
        }
        return requestParams;
    }

    /**
     * 初始化hubble环境
     */
    public static void init(Context context) {
        Logger.log(HubbleTracker.class, "初始化Hubble统计环境");
        DATracker.enableTracker(context, APP_KEY, MetaInfo.getChannelInfo().getId(), MetaInfo.versionName(), true, false);
        registerSuperProperties();
        CrashHandler.getInstance().install();
        // Requests the current account with the singleton as the callback, so the result arrives
        // in onGetAccount.
        AuthManager.getInstance().getAccount(getInstance());
        AuthManager.getInstance().getAccountManager().registerStateListener(getInstance());
    }

    /**
     * Reads MetaInfo's cached values, so the imei property is "" if the phone-state permission was
     * missing when MetaInfo.init ran.
     */
    private static void registerSuperProperties() {
        HashMap<String, String> prop = new HashMap<>();
        prop.put("core_sdk_version", "15.3.0");
        prop.put("shell_sdk_version", YXGameConfig.getVersionName());
        prop.put("pay_sdk_version", "16");
        prop.put("gameid", MetaInfo.getChannelInfo().getGameId());
        prop.put("gamename", PluginHost.getHostAppName());
        prop.put("channel", MetaInfo.getChannelInfo().getId());
        prop.put("imei", MetaInfo.getImei());
        DATracker.getInstance().registerSuperProperties(prop);
    }

    public void enableWebViewTracking(WebView view, boolean enable) {
        DATracker.getInstance().showUpWebView(view, enable);
    }

    public void trackEvent(String event) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        DATracker.getInstance().trackEvent(event);
    }

    /**
     * Any empty argument drops the event; otherwise it is sent as a one-entry property map.
     */
    public void trackEventWithProperty(String event, String property, String value) {
        if (TextUtils.isEmpty(event) || TextUtils.isEmpty(property) || TextUtils.isEmpty(value)) {
            return;
        }
        Map<String, String> properties = new HashMap<>();
        properties.put(property, value);
        trackEventWithProperties(event, properties);
    }

    public void trackEventWithProperties(String event, Map<String, String> properties) {
        if (TextUtils.isEmpty(event) || properties == null || properties.isEmpty()) {
            return;
        }
        DATracker.getInstance().trackEvent(event, properties);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void onAccountChange() {

    }

    @Override
    public void onGetAccount(GameAccount account) {
        if (account == null) {
            return;
        }
        // The loginSuccess event is sent only when a token source exists, but the user is logged
        // in to DATracker either way.
        OAuthSource source = AuthManager.getInstance().getTokenManager().getTokenState();
        if (null != source) {
            HubbleTracker.getInstance().trackEventWithProperty("loginSuccess", "type", source.getSecondary());
        }
        DATracker.getInstance().loginUser(account.getAccountId());
    }

    @Override
    public void onLogout() {
        DATracker.getInstance().logoutUser();
    }

}
