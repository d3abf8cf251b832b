/*
 * Builds a QqConfig from one JSON object. Null input gives null. Each of hookType, js and hookHost
 * is copied only when JsonParserUtil.hasValidValue accepts it, so absent keys leave hookType at 0
 * and the two strings null.
 */
package im.yixin.gamesdk.config;

import im.yixin.common.util.JsonParserUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class QqConfig {

    public static final int HOOK_TYPE_0 = 0;
    public static final int HOOK_TYPE_1 = 1;
    public static final int HOOK_TYPE_2 = 2;

    private int hookType;
    private String js;
    private String hookHost;

    public static QqConfig parse(JSONObject object) {
        if (object == null) {
            return null;
        }

        QqConfig qqConfig = new QqConfig();
        try {
            // A JSONException, such as hookType holding non-numeric text, stops parsing at that
            // key. Fields read before it stay set, and the partly filled object is still returned.
            if (JsonParserUtil.hasValidValue(object, "hookType")) {
                qqConfig.setHookType(object.getInt("hookType"));
            }
            if (JsonParserUtil.hasValidValue(object, "js")) {
                qqConfig.setJs(object.getString("js"));
            }
            if (JsonParserUtil.hasValidValue(object, "hookHost")) {
                qqConfig.setHookHost(object.getString("hookHost"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return qqConfig;
    }

    public int getHookType() {
        return hookType;
    }

    public void setHookType(int hookType) {
        this.hookType = hookType;
    }

    public void setJs(String js) {
        this.js = js;
    }

    public String getJs() {
        return js;
    }

    public void setHookHost(String hookHost) {
        this.hookHost = hookHost;
    }

    public String getHookHost() {
        return hookHost;
    }
}
