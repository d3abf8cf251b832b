package im.yixin.gamesdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "im.yixin.gamesdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "yixinyouxi";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final int CHANNEL_SOURCE_TYPE = 999;
  public static final int SHELL_SDK_VERSION = 54;
  public static final String SHELL_SDK_VERSION_NAME = "5.4.0";
  public static final int PAY_SDK_VERSION = 16;
  public static final String PAY_SDK_VERSION_NAME = "2.9.0";
}
