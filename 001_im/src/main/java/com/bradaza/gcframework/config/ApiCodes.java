/*
 * Codes are grouped by thousands per area: 1xxx for init and config, 2xxx for login, 3xxx for
 * logout, 4xxx for exit, 5xxx for float callbacks, 6xxx for pay and 7xxx for avatar.
 */
package com.bradaza.gcframework.config;

/**
 * Result codes the framework hands to the game in the "code" field; 0 is success.
 */
public class ApiCodes {
    public static final int SUCCESS = 0;

    /**
     * Init reuses 0 for success and uses 1, outside the grouped ranges, for failure, so a check
     * against SUCCESS also matches INIT_SUCCESS.
     */
    public static final int INIT_SUCCESS = 0;
    public static final int INIT_FAILED = 1;
    public static final int CONFIG_EMPTY = 1001;
    /** A framework server request that got no reply. */
    public static final int REQUEST_FAILED = 1002;

    public static final int LOGIN_REJECTED = 2001;
    public static final int LOGIN_NO_CHANNEL_LIST = 2002;
    public static final int LOGIN_CHANNEL_NOT_FOUND = 2003;
    public static final int CHANNEL_LOGIN_FAILED = 2004;
    public static final int ACCOUNT_INFO_MISSING = 2005;

    public static final int LOGOUT_NOT_LOGGED_IN = 3001;
    public static final int LOGOUT_NO_CHANNEL = 3002;
    public static final int LOGOUT_CANCEL = 3003;
    public static final int LOGOUT_FAILED = 3004;

    public static final int EXIT_NO_CHANNEL = 4001;
    public static final int EXIT_CANCEL = 4002;
    public static final int EXIT_FAILED = 4003;

    public static final int FLOAT_LOGOUT_NO_CHANNEL = 5001;
    public static final int FLOAT_ACCOUNT_CHANGE_NO_CHANNEL = 5002;

    public static final int PAY_FAILED = 6001;
    public static final int AVATAR_PICK_CANCEL = 7001;
}
