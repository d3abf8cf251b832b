/*
 * Holds the pay name string and the event action names for pay success, pay failure and login.
 */
package im.yixin.paysdk;

/**
 * 常量
 */
public interface PaySdkConstants {

    String PAY_NAME = "yx_pay";

    /**
     * 消息事件
     */
    interface PayActions {
        String PAY_SUCCESS = "pay_success";
        String PAY_FAIL = "pay_fail";
        String URS_LOGIN = "urs_login";
    }

}
