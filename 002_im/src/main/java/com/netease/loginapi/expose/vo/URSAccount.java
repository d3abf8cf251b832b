/*
 * Holds the account binding details returned by the login service; the fields tagged with
 * SerializedKey carry the wire key names, and product and token carry none. Integer flags are
 * turned into booleans by comparing with 1. The loginException text is split on '#' into a message
 * code and a numeric flag. toString dumps every raw and derived value for logging.
 */
package com.netease.loginapi.expose.vo;

import android.text.TextUtils;

import com.netease.loginapi.annotation.SerializedKey;
import com.netease.loginapi.util.Commons;

public class URSAccount {

    @SerializedKey("ssn")
    private String majorAccount;

    @SerializedKey("ydAccount")
    private String mobileAccount;

    @SerializedKey("flag_secuEmail")
    private int hasSecurityEmail;

    @SerializedKey("flag_pass")
    private int hasPassword;

    /**
     * Expected as "code#flag", for example "E01#3". Both getAbnormalFlag and
     * getAbnormalMessageCode re-split it on each call rather than caching the parts.
     */
    @SerializedKey("loginException")
    private String abnormalState;

    @SerializedKey("verify_time")
    private long verifyTime;

    @SerializedKey("isleak")
    private int isLeaked;

    private String product;
    private String token;

    /**
     * @return 判断是否密码泄露
     */
    public boolean isLeaked() {
        // Only the value 1 counts as leaked; 0, -1 or any other number gives false.
        return isLeaked == 1;
    }

    /**
     * {@link #getMobileAccount()}
     *
     * @return 绑定的手机号
     */
    public String getMobileAccount() {
        return mobileAccount;
    }

    /**
     * {@link #getMajorAccount()}
     *
     * @return 主账号
     */
    public String getMajorAccount() {
        return majorAccount;
    }

    /**
     * @return 是否设置了密码
     */
    public boolean hasPasswordSet() {
        return hasPassword == 1;
    }

    /**
     * @return Token
     */
    public String getToken() {
        return token;
    }

    /**
     * @return 获取是否绑定过密保邮箱的标志
     */
    public int hasSecurityEmail() {
        // Unlike hasPasswordSet, this hands back the raw int flag, so callers must interpret its
        // values themselves.
        return hasSecurityEmail;
    }

    /**
     * @return 对应的产品线
     */
    public String getProduct() {
        return product;
    }

    /**
     * @return 绑定信息的异常状态
     */
    public String getAbnormalState() {
        return abnormalState;
    }

    /**
     * @return 绑定信息返回的异常标志, -1时表示无对应的信息
     */
    public int getAbnormalFlag() {
        // "E01#3" splits into two parts and gives 3. A missing or extra '#', an empty or null
        // state, or a non-numeric second part all give -1, the last through Commons.asInt's
        // default.
        if (!TextUtils.isEmpty(abnormalState)) {
            String[] split = abnormalState.split("#");
            if (split.length == 2) {
                return Commons.asInt(split[1], -1);
            }
        }
        return -1;
    }

    /**
     * 获取异常信息状态码
     *
     * @return 返回异常信息状态码
     */
    public String getAbnormalMessageCode() {
        // "E01#3" gives "E01". "E01", or "a#b#c" with three parts, gives back the whole string.
        // Null or empty gives null.
        if (!TextUtils.isEmpty(abnormalState)) {
            String[] split = abnormalState.split("#");
            if (split.length == 2) {
                return split[0];
            } else {
                return abnormalState;
            }
        }
        return null;
    }

    /**
     * @return 返回手机账号校验时间
     */
    public long getVerifyTime() {
        return verifyTime;
    }

    /**
     * 将key:value添加到builder中
     *
     * @param builder：StringBuilder实例
     * @param key：键
     * @param value：值
     */
    private void append(StringBuilder builder, String key, Object value) {
        builder.append(key).append(":").append(value).append("\n");
    }

    /**
     * 将URSAccount的成员变量以及方法输出信息都添加到builder中
     *
     * @return string
     */
    @Override
    public String toString() {
        // The output starts with a newline and puts each key:value on its own line. It goes
        // through the getters, so the derived flag and message code appear next to the raw
        // loginException.
        StringBuilder builder = new StringBuilder("\n");

        append(builder, "product", getProduct());
        append(builder, "token", getToken());
        append(builder, "ydAccount", getMobileAccount());
        append(builder, "ssn", getMajorAccount());
        append(builder, "flag_secuEmail", hasSecurityEmail());
        append(builder, "flag_pass", hasPasswordSet());
        append(builder, "isLeaked", isLeaked());
        append(builder, "loginException", getAbnormalState());
        append(builder, "abnormal flag", getAbnormalFlag());
        append(builder, "abnormal msg", getAbnormalMessageCode());
        append(builder, "vertifyTime", getVerifyTime());

        return builder.toString();
    }

    public boolean validate() {
        // The account counts as valid only when Commons.notEmpty accepts both the mobile and the
        // major account.
        return Commons.notEmpty(mobileAccount, majorAccount);
    }
}
