/*
 * Parses the SDK configuration JSON text into optional ExitConfig and QqConfig parts, handing each
 * nested object to that type's own parse. Null or empty text returns null. Malformed text is
 * logged and gives an SdkConfig with both parts null.
 */
package im.yixin.gamesdk.config;

import android.text.TextUtils;

import im.yixin.common.util.JsonParserUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkConfig {

    private ExitConfig exitConfig;
    private QqConfig qqConfig;

    public static SdkConfig parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        SdkConfig config = new SdkConfig();
        try {
            JSONObject object = new JSONObject(json);
            // A key that is absent or rejected by hasValidValue leaves the matching getter
            // returning null, so callers must check each part before use.
            if (JsonParserUtil.hasValidValue(object, "exitConfig")) {
                config.setExitConfig(ExitConfig.parse(
                        object.getJSONObject("exitConfig")));
            }
            if (JsonParserUtil.hasValidValue(object, "qqConfig")) {
                config.setQqConfig(QqConfig.parse(
                        object.getJSONObject("qqConfig")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return config;
    }

    public ExitConfig getExitConfig() {
        return exitConfig;
    }

    public void setExitConfig(ExitConfig exitConfig) {
        this.exitConfig = exitConfig;
    }

    public void setQqConfig(QqConfig qqConfig) {
        this.qqConfig = qqConfig;
    }

    public QqConfig getQqConfig() {
        return qqConfig;
    }
}
