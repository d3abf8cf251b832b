package com.netease.epay.sdk.base;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.netease.epay.sdk.base";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 45;
    public static final String VERSION_NAME = "android4.7.3";
    public static final String urlPrefix = "https://pay.example/sdk_api/v1/";
    public static final boolean LOG_DEBUG = false;
    public static final String EX_HOST_RUL = "pay.example";
    public static final boolean MOCK_DEBUG = false;
}
