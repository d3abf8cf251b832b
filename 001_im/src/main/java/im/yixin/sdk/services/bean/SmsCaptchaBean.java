/*
 * Minimal reply whose data carries a user id and an age.
 */
package im.yixin.sdk.services.bean;

/**
 * 短信验证码、实名认证、绑定手机等简单返回。
 */
public class SmsCaptchaBean extends BaseBean<SmsCaptchaBean.Data> {

    public static class Data {
        public String uid;
        /**
         * 年龄
         */
        public int age;
    }
}
