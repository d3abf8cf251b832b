/*
 * Result code constants. CODE_FAILED, CODE_TIMEOUT and CODE_UNKNOWN share -2, so only success is
 * distinguishable by value.
 */
package im.yixin.gamesdk.network;

/**
 * 请求结果
 */
public class ResultCode {

  public static final int CODE_SUCCESS = 1;

  public static final int CODE_FAILED = -2;

  public static final int CODE_TIMEOUT = -2;

  public static final int CODE_UNKNOWN = -2;

  public static final int HTTP_STATUS_OK = 200;
}
