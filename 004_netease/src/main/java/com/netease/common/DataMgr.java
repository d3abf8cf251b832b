/*
 * Keeps one push-info string in a static field, empty until set.
 */
package com.netease.common;

public class DataMgr {
    private static String _pushInfo = "";
    
    public static void setPushInfo(String push) {
    	_pushInfo = push;
    }
    
    public static String getPushInfo() {
    	return _pushInfo;
    }

}
