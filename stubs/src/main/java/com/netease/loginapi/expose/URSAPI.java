package com.netease.loginapi.expose;

/**
 * Stand-in for the account-login (URS) SDK: the request kinds its callbacks report.
 */
public enum URSAPI {
    INIT_MOB_APP,
    LOGIN,
    MOBILE_LOGIN,
    AQUIRE_SMS_CODE,
    AQUIRE_SMS_CODE_FOR_MOBILE_REGISTER,
    VERTIFY_SMS_CODE,
    AQUIRE_WEB_TICKET
}
