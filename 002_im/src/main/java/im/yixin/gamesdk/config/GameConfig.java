/*
 * Top-level game configuration with two optional sections, exit and QQ hook, parsed from a JSON
 * string. Each section is handed to its own class's fromJson, and a missing section stays null.
 */
package im.yixin.gamesdk.config;

import im.yixin.common.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏配置结构
 *
 */
public class GameConfig {
    private ExitConfig exitConfig;
    private QqHookConfig qqConfig;

    public static GameConfig fromJson(String json) {
        // A null or empty string gives null; malformed JSON gives an empty GameConfig instead.
        if(android.text.TextUtils.isEmpty(json))
            return null;
        GameConfig gameConfig = new GameConfig();
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (JsonUtil.hasNonNullValue(jsonObject, "exitConfig")) {
                // getJSONObject throws when the value is not an object. For example,
                // "exitConfig":"x" ends parsing here, leaving both sections null even if qqConfig
                // is valid.
                JSONObject exitConfigJson = jsonObject.getJSONObject("exitConfig");
                gameConfig.setExitConfig(ExitConfig.fromJson(exitConfigJson));
            }
            if (JsonUtil.hasNonNullValue(jsonObject, "qqConfig")) {
                JSONObject qqConfigJson = jsonObject.getJSONObject("qqConfig");
                gameConfig.setQqConfig(QqHookConfig.fromJson(qqConfigJson));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return gameConfig;
    }

    public ExitConfig getExitConfig() {
        return exitConfig;
    }

    public void setExitConfig(ExitConfig exitConfig) {
        this.exitConfig = exitConfig;
    }

    public void setQqConfig(QqHookConfig qqConfig) {
        this.qqConfig = qqConfig;
    }

    public QqHookConfig getQqConfig() {
        return qqConfig;
    }
}
