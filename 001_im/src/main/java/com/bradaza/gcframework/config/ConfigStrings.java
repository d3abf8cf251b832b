/*
 * Holds the framework's user-facing texts in one lazily built instance. They are filled once in
 * the private constructor and then only read through getValue. The texts are Chinese and fixed in
 * code, with no lookup by locale.
 */
package com.bradaza.gcframework.config;

import java.util.HashMap;
import java.util.Map;

/**
 * The framework's texts, looked up by ConfigKeys.
 */
public class ConfigStrings {
    private static ConfigStrings instance;
    /**
     * Written only in the constructor; nothing here changes it afterwards.
     */
    private final Map<String, String> values = new HashMap<>();

    /**
     * DIALOG_TITLE and MSG_DIALOG_TITLE share the same text, as do FAILED_TEXT and MSG_FAILED;
     * changing one of a pair leaves the other as it was.
     */
    private ConfigStrings() {
        values.put(ConfigKeys.DIALOG_TITLE, "提示");
        values.put(ConfigKeys.MSG_DIALOG_TITLE, "提示");
        values.put(ConfigKeys.INIT_TEXT, "初始化");
        values.put(ConfigKeys.SUCCESS_TEXT, "成功");
        values.put(ConfigKeys.FAILED_TEXT, "失败");
        values.put(ConfigKeys.INIT_SUCCESS_TEXT, "初始化成功");
        values.put(ConfigKeys.CONFIG_EMPTY_MESSAGE, "获取配置失败，请检查网络后重新进入游戏");
        values.put(ConfigKeys.MSG_ACCOUNT_INFO_MISSING, "账号信息缺失");
        values.put(ConfigKeys.MSG_CHANNEL, "渠道");
        values.put(ConfigKeys.MSG_CHANNEL_LIST_EMPTY, "渠道列表为空");
        values.put(ConfigKeys.MSG_CHANNEL_LIST_NULL, "渠道列表不存在");
        values.put(ConfigKeys.MSG_CHANNEL_LOGIN_CANCEL, "渠道登录取消");
        values.put(ConfigKeys.MSG_CHANNEL_NOT_FOUND, "找不到登录渠道");
        values.put(ConfigKeys.MSG_EXIT_FAILED, "退出失败");
        values.put(ConfigKeys.MSG_EXIT_SUCCESS, "退出成功");
        values.put(ConfigKeys.MSG_FAILED, "失败");
        // Its text ends with a colon, so other text is expected after it.
        values.put(ConfigKeys.MSG_FLOAT_CALLBACK, "浮点回调：");
        values.put(ConfigKeys.MSG_LOGIN, "登录");
        values.put(ConfigKeys.MSG_LOGIN_DISABLED, "登录已关闭");
        values.put(ConfigKeys.MSG_LOGIN_DISABLE_DEFAULT, "暂时无法登录，请稍后再试");
        values.put(ConfigKeys.MSG_LOGOUT_CANCEL, "注销取消");
        values.put(ConfigKeys.MSG_LOGOUT_FAILED, "注销失败");
        values.put(ConfigKeys.MSG_LOGOUT_SUCCESS, "注销成功");
        values.put(ConfigKeys.MSG_NOT_INITIALIZED, "未初始化");
        values.put(ConfigKeys.MSG_NOT_LOGGED_IN, "未登录");
        values.put(ConfigKeys.MSG_NO_CHANNEL_TYPE, "缺少渠道类型");
        values.put(ConfigKeys.MSG_PAY_SUCCESS, "支付成功");
        values.put(ConfigKeys.MSG_PAY_FAILED, "支付失败");
        values.put(ConfigKeys.MSG_AVATAR_PICK_CANCEL, "未选择头像");
    }

    /**
     * synchronized so the map is built only once even when the first calls come from several
     * threads.
     */
    public static synchronized ConfigStrings getInstance() {
        if (instance == null) {
            instance = new ConfigStrings();
        }
        return instance;
    }

    /**
     * A key with no entry gives null, not an empty string or the key itself.
     */
    public String getValue(String key) {
        return values.get(key);
    }
}
