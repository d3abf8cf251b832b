package com.netease.epay.sdk.base.util;

/**
 * Result codes the SDK makes itself (the server's own codes are six digits).
 */
public class ErrorCode {
    public enum CUSTOM_CODE {
        SDK_ERROR("-101", "SDK内部出现错误退出"),
        USER_ABORT("-102", "用户取消"),
        SERVER_ERROR("-103", "服务器返回数据有误");

        private final String code;
        private final String msg;

        CUSTOM_CODE(String code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public String getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }
}
