/*
 * Server reply for adding a secondary account; data holds the new account's id, name and token.
 */
package im.yixin.sdk.services.bean;

/**
 * 添加小号的返回。
 */
public class AddSmallNumBean extends BaseBean<AddSmallNumBean.Data> {

    public static class Data {
        private String amallAccountId;
        private String smallAccountName;
        private String token;

        public String getAmallAccountId() {
            return amallAccountId;
        }

        public String getSmallAccountName() {
            return smallAccountName;
        }

        public String getToken() {
            return token;
        }
    }
}
