/*
 * Holds the string constants the controllers share: server flag values, login report event ids and
 * steps, JSON keys, preference names, report actions and database write types.
 */
package com.bradaza.gcframework.config;

/**
 * Flag values, keys and names shared by the framework's controllers.
 */
public class FlagValues {
    public static final String LOG_TAG = "GCFramework";

    /** GCSdkConfigBean.enableLogin when the server has closed login. */
    public static final String LOGIN_DISABLED = "0";
    /** GCSdkConfigBean.isOfficial for an official package. */
    public static final String IS_OFFICIAL = "1";
    /** The access model in which the game cannot run without the server's SDK config. */
    public static final String CONFIG_REQUIRED_ACCESS_MODEL = "configRequired";

    /**
     * Event ids are the fixed codes of the login report; the step and result values below are
     * strings, not ints.
     */
    public static final String EVENT_ID_LOGIN = "c01001";
    public static final String EVENT_ID_LOGIN_CALLBACK = "c01002";
    public static final String EVENT_LOGIN_START = "1";
    public static final String EVENT_CHANNEL_LOGIN_START = "2";
    public static final String EVENT_CHANNEL_LOGIN_RESULT = "3";
    public static final String EVENT_BIND_ACCOUNT_RESULT = "4";
    public static final String EVENT_ROLE_LOGIN = "5";
    public static final String EVENT_RESULT_FAILED = "0";
    public static final String EVENT_RESULT_SUCCESS = "1";
    public static final String EVENT_RESULT_COMPLETED = "2";

    public static final String KEY_DATA = "data";
    public static final String KEY_LOGIN_TYPE = "loginType";
    public static final String LOGIN_TYPE_DEFAULT = "default";

    /**
     * Name of the preference file and the keys stored in it.
     */
    public static final String PREF_NAME = "gc_framework";
    public static final String PREF_KEY_GC_OPENID = "gcOpenId";
    public static final String PREF_KEY_USER_EXTRA = "userExtra";

    /**
     * Values of the "type" field in device reports; GcFramework.sdkOnCreate sends ACTION_ONLINE.
     */
    public static final String ACTION_ONLINE = "online";
    public static final String ACTION_OFFLINE = "offline";
    public static final String ACTION_REGISTER = "register";

    /**
     * GcFramework.sdkFlushGameUserInfo adds this key to the role JSON, with the moment's type as
     * its value.
     */
    public static final String KEY_ROLE_ACTION = "roleAction";
    public static final String ROLE_ACTION_LOGIN = "login";
    public static final String ROLE_ACTION_LOGOUT = "logout";

    /**
     * Only insert and update are defined; there is no value for deleting a row.
     */
    public static final String DB_ACTION_INSERT = "insert";
    public static final String DB_ACTION_UPDATE = "update";
}
