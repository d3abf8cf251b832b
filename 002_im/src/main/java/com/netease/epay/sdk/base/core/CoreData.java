/*
 * Process-wide mutable static state; bizType starts at ORIGINAL_BIZ_TYPE (-2) until some code
 * assigns it.
 */
package com.netease.epay.sdk.base.core;

public class CoreData {
    public static final int ORIGINAL_BIZ_TYPE = -2;
    public static long lastActionTime = 0;
    public static int bizType = ORIGINAL_BIZ_TYPE;
    public static boolean isOnWalletMode = false;

}
