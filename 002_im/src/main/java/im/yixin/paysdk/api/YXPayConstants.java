package im.yixin.paysdk.api;

/**
 * 支付环境
 */
public class YXPayConstants {

    /** "online" 正式环境, "test" 测试环境 */
    public static String WHICH_ENVIRONMENT = "online";

    public static boolean isTest() {
        return "test".equals(WHICH_ENVIRONMENT);
    }
}
