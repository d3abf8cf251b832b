/*
 * Initialises the framework for a game. It stores the game's settings in GCGlobalConfig, reads the
 * raw resource gc_config as UTF-8 JSON, and creates one channel access object by reflection for
 * each name in its comma-separated channelList. After requesting permissions and starting the
 * splash activity, it calls channelInit on every channel with that channel's own config section.
 * Each answer goes through channelInitFinished, which counts them; the last one triggers the SDK
 * config request, whose InitConfigCallback carries the combined status and that last answer.
 */
package com.bradaza.gcframework.controller;

import android.Manifest;
import android.app.Activity;

import com.bradaza.gcframework.GCActivity;
import com.bradaza.gcframework.GCChannelBaseAccess;
import com.bradaza.gcframework.callback.GCChannelCallback;
import com.bradaza.gcframework.callback.GCInterfaceCallback;
import com.bradaza.gcframework.config.ApiCodes;
import com.bradaza.gcframework.config.ConfigKeys;
import com.bradaza.gcframework.config.ConfigStrings;
import com.bradaza.gcframework.config.FlagValues;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.helper.ErrorReporter;
import com.bradaza.gcframework.helper.GsonHelper;
import com.bradaza.gcframework.request.DataRequestManager;
import com.bradaza.gcframework.utils.GCLogUtil;
import com.bradaza.gcframework.utils.GCPermissionUtil;
import com.bradaza.gcframework.utils.UrlBuilder;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The init flow: loads the channels named in the shipped channel config (res/raw/gc_config.json),
 * asks for the framework's permissions, puts the splash over the game and inits each channel. When
 * all have answered it fetches the game's SDK config from the framework server; InitConfigCallback
 * then hands the result to InitStatusRunnable on the UI thread.
 */
public class GCInitController extends GCBaseController {
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The count of channel answers and the AND of their outcomes live on this instance and are set
     * only when it is built. Each init therefore needs a fresh controller for the count to start
     * at 0.
     */
    private int channelsAnswered = 0;
    private boolean channnelInitStatus = true;

    public void init(Activity activity, String gameId, String appVersion, int orientation, String lang, final GCInterfaceCallback interfaceCallback) {
        final GCGlobalConfig config = GCGlobalConfig.getInstance();
        config.setActivityContext(activity);
        config.setGameId(gameId);
        config.setAppVersion(appVersion);
        config.setOrientation(orientation);
        config.setLang(lang);
        // The init status and the SDK config are cleared first, so a failed init keeps no config
        // from an earlier run.
        config.setIsInitStatus(false);
        config.setGCSdkConfigBean(null);

        final Map<String, GCChannelBaseAccess> channels = new LinkedHashMap<>();
        JsonObject channelConfig;
        try {
            // getIdentifier returns 0 when the resource is missing. openRawResource then throws,
            // and the catch below handles it.
            int id = activity.getResources().getIdentifier("gc_config", "raw", activity.getPackageName());
            try (InputStream in = activity.getResources().openRawResource(id);
                 InputStreamReader reader = new InputStreamReader(in, "UTF-8")) {
                channelConfig = GsonHelper.getGson().fromJson(reader, JsonObject.class);
            }
            // Example: channelList "a,b" creates the class named by a.access and then the one
            // named by b.access, and the LinkedHashMap keeps that order for the init calls. Each
            // class needs a no-argument constructor and must be a GCChannelBaseAccess, or the cast
            // fails.
            for (String name : channelConfig.get("channelList").getAsString().split(",")) {
                String access = channelConfig.getAsJsonObject(name).get("access").getAsString();
                channels.put(name, (GCChannelBaseAccess) Class.forName(access).newInstance());
            }
        } catch (Exception e) {
            GCLogUtil.e(FlagValues.LOG_TAG, e);
            ErrorReporter.report(UrlBuilder.formatException(e));
            interfaceCallback.onFailed(UrlBuilder.buildResult(ApiCodes.INIT_FAILED, ConfigStrings.getInstance().getValue(ConfigKeys.INIT_TEXT) + ConfigStrings.getInstance().getValue(ConfigKeys.FAILED_TEXT)));
            return;
        }
        config.setChannelConfig(channelConfig);
        config.setGCChannelBaseAccessList(channels);

        GCPermissionUtil.request(activity, PERMISSIONS);
        GCActivity.GCSplashActivity.start(activity);

        for (Map.Entry<String, GCChannelBaseAccess> channel : channels.entrySet()) {
            // Each channel receives only its own section of the config, as a JSON string found
            // under its name.
            channel.getValue().channelInit(activity, channelConfig.get(channel.getKey()).toString(), new GCChannelCallback() {
                @Override
                public void onSuccess(String result) {
                    channelInitFinished(true, result, channels.size(), interfaceCallback);
                }

                @Override
                public void onFailed(String result) {
                    channelInitFinished(false, result, channels.size(), interfaceCallback);
                }
            });
        }
    }

    /**
     * Once every channel has answered: init succeeded if all did; the last answer goes with the
     * result.
     */
    private void channelInitFinished(boolean success, String result, int channelCount, GCInterfaceCallback interfaceCallback) {
        GCLogUtil.log("channel init", success, result);
        // One failure makes the overall status false for good; later successes cannot set it back
        // to true.
        channnelInitStatus = channnelInitStatus && success;
        channelsAnswered++;
        if (channelsAnswered < channelCount) {
            return;
        }
        // Only the answer that completes the count is parsed and passed on; earlier answers are
        // only logged. With three channels, the answer that arrives third is the one sent,
        // whichever channel gives it.
        JsonObject channelInitJson = GsonHelper.getGson().fromJson(result, JsonObject.class);

        // The SDK config is fetched whatever the channels' outcome; the combined status travels in
        // the callback.
        DataRequestManager.getInstance().getSdkConfig(makePublicParams(), new InitConfigCallback(channelInitJson, channnelInitStatus, interfaceCallback));
    }
}
