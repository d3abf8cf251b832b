/*
 * Holds only a channel user id in a public field.
 */
package im.yixin.sdk.services.bean;

/**
 * 渠道用户。
 */
public class UserInfo {

    public String uid;
}
