package com.netease.epay.sdk.base.core;

/**
 * State of the current SDK session: the user and platform set by EpayHelper, the order being paid
 * and what the wallet server told about the account.
 */
public class BaseData {
    public static UserCredentialsInternal userCredentials;
    public static String platformId;
    public static String platformSign;
    public static String platformSignExpireTime;
    public static String sessionPlatformId;
    public static String sessionTime;
    public static String orderId;
    public static boolean hasShortPwd;
    public static String accountState;
    public static String userName;
}
