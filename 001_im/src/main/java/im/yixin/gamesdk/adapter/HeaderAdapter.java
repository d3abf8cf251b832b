/*
 * Builds request headers by merging a cached set of static values with values read fresh on each
 * call. The static set holds the platform tag, an AES-encrypted JSON blob describing the device
 * and SDK, and the shell SDK version. The dynamic set holds the current access token, device IP
 * and game id.
 */
package im.yixin.gamesdk.adapter;

import android.content.Context;

import im.yixin.gamesdk.impl.FuncProvider;
import im.yixin.gamesdk.storage.MetaInfoStore;
import im.yixin.gamesdk.storage.UserDataStore;
import im.yixin.gamesdk.util.DeviceUtil;
import im.yixin.gamesdk.util.EncryptUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HeaderAdapter {
    private Context context;
    private HashMap<String, String> staticMap;

    public HeaderAdapter() {
        // The context is taken once here and reused for every later IP and device-id lookup.
        context = FuncProvider.get().provideContext();
    }

    public HashMap<String, String> composeHeaders() {
        HashMap<String, String> headers = new HashMap<>();

        HashMap<String, String> preBulks = obtainStatics();
        headers.putAll(preBulks);

        // Dynamic entries are added last, so they would replace a static value that shared a key;
        // the current key sets do not overlap.
        HashMap<String, String> dynamicBulks = createDynamics();
        headers.putAll(dynamicBulks);

        return headers;
    }

    private static final String HEADER_OP = "op", HEADER_ANDROID_OP = "aos",
            HEADER_STATS = "Yxgame-statistic",
            HEADER_OS_VERSION = "osVer",
            HEADER_DEVICE_INFO = "deviceInfo",
            HEADER_DEVICE_ID = "deviceID",
            HEADER_SDK_VERSION = "sdkVer",
            HEADER_TOKEN = "access_token",
            HEADER_IP = "ip",
            HEADER_GAME_ID = "gameId",
            HEADER_GAME_ID_SEP = "game_Id",
            HEADER_SHELL_VERSION = "shell_version";

    private HashMap<String, String> obtainStatics() {
        // An empty map also counts as unbuilt, so the statics are computed again in that case.
        if (staticMap == null || staticMap.isEmpty()) {
            staticMap = new HashMap<>();
            staticMap.put(HEADER_OP, HEADER_ANDROID_OP);
            staticMap.put(HEADER_STATS, encryptHeaderStats());
            staticMap.put(HEADER_SHELL_VERSION, MetaInfoStore.get().getSDKVersion());
        }

        return staticMap;
    }

    private HashMap<String, String> createDynamics() {
        HashMap<String, String> dynamicMap = new HashMap<>();
        dynamicMap.put(HEADER_TOKEN, UserDataStore.get().getToken());

        String ip = DeviceUtil.getIpAddress(context);
        dynamicMap.put(HEADER_IP, ip);

        // The underscored key differs from gameId inside the encrypted statistic JSON.
        dynamicMap.put(HEADER_GAME_ID_SEP, MetaInfoStore.get().getGameId());

        return dynamicMap;
    }

    private String encryptHeaderStats() {
        JSONObject object = new JSONObject();
        try {
            object.put(HEADER_OP, HEADER_ANDROID_OP);
            object.put(HEADER_OS_VERSION, DeviceUtil.getOSVersion());
            object.put(HEADER_DEVICE_INFO, DeviceUtil.getDeviceInfo());
            object.put(HEADER_DEVICE_ID, DeviceUtil.getDeviceId(context));
            object.put(HEADER_SDK_VERSION, MetaInfoStore.get().getSDKVersion());
            object.put(HEADER_GAME_ID, MetaInfoStore.get().getGameId());
        } catch (JSONException e) {
            e.printStackTrace();
            // The statistic header is then stored as null and, because the map is cached, stays
            // null for this instance.
            return null;
        }

        return EncryptUtil.encryptAES(object.toString());
    }
}
