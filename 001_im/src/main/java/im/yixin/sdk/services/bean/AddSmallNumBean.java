package im.yixin.sdk.services.bean;

/**
 * 添加小号的返回。
 */
public class AddSmallNumBean {

    private String code;
    private Data data;

    public String getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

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
