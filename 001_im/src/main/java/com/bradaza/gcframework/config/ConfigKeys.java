/*
 * Each constant is the map key under which ConfigStrings stores one text, and every key here has a
 * put in its constructor. All the values are distinct snake_case strings, so no two keys share a
 * text slot. A new key needs a matching put there, or getValue returns null for it.
 */
package com.bradaza.gcframework.config;

/**
 * Keys of the texts in ConfigStrings.
 */
public class ConfigKeys {
    /**
     * The anti-addiction dialog uses this key for its title.
     */
    public static final String DIALOG_TITLE = "dialog_title";
    public static final String INIT_TEXT = "init_text";
    public static final String SUCCESS_TEXT = "success_text";
    public static final String FAILED_TEXT = "failed_text";
    public static final String INIT_SUCCESS_TEXT = "init_success_text";
    /**
     * Key of the text shown when the SDK config could not be fetched.
     */
    public static final String CONFIG_EMPTY_MESSAGE = "config_empty_message";
    public static final String MSG_DIALOG_TITLE = "msg_dialog_title";
    public static final String MSG_ACCOUNT_INFO_MISSING = "msg_account_info_missing";
    public static final String MSG_CHANNEL = "msg_channel";
    public static final String MSG_CHANNEL_LIST_EMPTY = "msg_channel_list_empty";
    public static final String MSG_CHANNEL_LIST_NULL = "msg_channel_list_null";
    public static final String MSG_CHANNEL_LOGIN_CANCEL = "msg_channel_login_cancel";
    public static final String MSG_CHANNEL_NOT_FOUND = "msg_channel_not_found";
    public static final String MSG_EXIT_FAILED = "msg_exit_failed";
    public static final String MSG_EXIT_SUCCESS = "msg_exit_success";
    public static final String MSG_FAILED = "msg_failed";
    public static final String MSG_FLOAT_CALLBACK = "msg_float_callback";
    public static final String MSG_LOGIN = "msg_login";
    public static final String MSG_LOGIN_DISABLED = "msg_login_disabled";
    /**
     * Kept apart from MSG_LOGIN_DISABLED, so the two can carry different texts.
     */
    public static final String MSG_LOGIN_DISABLE_DEFAULT = "msg_login_disable_default";
    public static final String MSG_LOGOUT_CANCEL = "msg_logout_cancel";
    public static final String MSG_LOGOUT_FAILED = "msg_logout_failed";
    public static final String MSG_LOGOUT_SUCCESS = "msg_logout_success";
    public static final String MSG_NOT_INITIALIZED = "msg_not_initialized";
    public static final String MSG_NOT_LOGGED_IN = "msg_not_logged_in";
    public static final String MSG_NO_CHANNEL_TYPE = "msg_no_channel_type";
    public static final String MSG_PAY_SUCCESS = "msg_pay_success";
    public static final String MSG_PAY_FAILED = "msg_pay_failed";
    public static final String MSG_AVATAR_PICK_CANCEL = "msg_avatar_pick_cancel";
}
