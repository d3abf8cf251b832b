/*
 * Settings for QQ hooking. hookType picks one of the HOOK_TYPE constants, while js and hookHost
 * carry the script and host that go with it. fromJson reads each key only when it is present and
 * non-null, so absent keys keep their defaults.
 */
package im.yixin.gamesdk.config;

import im.yixin.common.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ拦截配置
 *
 */
public class QqHookConfig {
    /**
     * An absent hookType keeps the field's default 0, which equals HOOK_TYPE_NONE.
     */
    public static final int HOOK_TYPE_NONE = 0; //不拦截
    public static final int HOOK_TYPE_JS = 1; //拦截执行js
    public static final int HOOK_TYPE_HOST = 2; //按域名拦截


    /**
     * 处理类型，HOOK_TYPE_xxx
     */
    private int hookType;

    /**
     * 执行的js
     */
    private String js;

    /**
     * 拦截域名
     */
    private String hookHost;

    public static QqHookConfig fromJson(JSONObject jsonObject) {
        if (jsonObject == null)
            return null;
        QqHookConfig qqHookConfig = new QqHookConfig();
        try {
            if (JsonUtil.hasNonNullValue(jsonObject, "hookType")) {
                // getInt accepts numeric strings and truncates doubles, so "2" gives 2 and 1.9
                // gives 1. A non-numeric value throws and skips js and hookHost. The result is not
                // checked against the three constants.
                qqHookConfig.setHookType(jsonObject.getInt("hookType"));
            }
            if (JsonUtil.hasNonNullValue(jsonObject, "js")) {
                qqHookConfig.setJs(jsonObject.getString("js"));
            }
            if (JsonUtil.hasNonNullValue(jsonObject, "hookHost")) {
                qqHookConfig.setHookHost(jsonObject.getString("hookHost"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return qqHookConfig;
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
