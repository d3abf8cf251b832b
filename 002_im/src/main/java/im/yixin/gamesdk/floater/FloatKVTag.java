/*
 * Labels and fixed values for the float panel's key–value rows. Each constant holds a display key,
 * an optional value text and an enter flag, which is true for all six.
 */
package im.yixin.gamesdk.floater;

import im.yixin.gamesdk.api.YXGameConfig;

public enum FloatKVTag {

    EXIT("切换账号", "", true),
    CLOSE_FLOAT("关闭悬浮窗", "关闭后本次进程将不再显示", true),
    MODIFY_URS_PWD("修改密码", "", true),
    MODIFY_MOBILE("修改手机号码", "", true),
    URS_ACCOUNT_CENTER("账号中心", "", true),
    /**
     * The version name is read once, when the enum class is initialised.
     */
    VERSION("版本号", YXGameConfig.getVersionName(), true);

    private final String key;
    private final String value;
    private final boolean enter;

    private FloatKVTag(String key, String value, boolean enter) {
        this.key = key;
        this.value = value;
        this.enter = enter;
    }

    public boolean enter() {
        return enter;
    }

    public String key() {
        return key;
    }

    public String value() {
        return value;
    }
}
