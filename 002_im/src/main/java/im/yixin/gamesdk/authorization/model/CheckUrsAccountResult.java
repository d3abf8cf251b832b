/*
 * Carries four boolean flags from an account-check reply, parsed by fromJson. Each flag stays
 * false unless its key is present with a non-null value. All fields are primitive booleans, so the
 * Serializable form holds just these four values.
 */
package im.yixin.gamesdk.authorization.model;

import im.yixin.common.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查账号是否是通行证账号的返回结果
 *
 */
public class CheckUrsAccountResult implements Serializable {

    /**
     * 通行证帐号
     */
    private boolean isUrsAccount;
    /**
     * 是否已经设置过密码
     */
    private boolean hasSetUrsPwd;
    /**
     * 是否是平台帐号
     */
    private boolean isYxAccount;
    /**
     * 邮箱帐号是否已经注册了
     */
    private boolean isEmailRegistered;

    public static CheckUrsAccountResult fromJson(String json) {
        JSONObject jsonObject = JsonUtil.parseJsonObject(json);
        // Only a null result from the parser gives null; otherwise an object is always returned.
        if (jsonObject == null)
            return null;
        CheckUrsAccountResult result = new CheckUrsAccountResult();
        // Keys are read in order: isYxAccount, isUrsAccount, hasSetUrsPwd, isEmailRegistered. A
        // non-boolean value makes getBoolean throw, which ends parsing and leaves the later flags
        // false. For example, {"isYxAccount":true,"isUrsAccount":"x","hasSetUrsPwd":true} gives
        // isYxAccount true and the other three false.
        try {
            if (JsonUtil.hasNonNullValue(jsonObject, "isYxAccount"))
                result.setYxAccount(jsonObject.getBoolean("isYxAccount"));
            if (JsonUtil.hasNonNullValue(jsonObject, "isUrsAccount"))
                result.setUrsAccount(jsonObject.getBoolean("isUrsAccount"));
            if (JsonUtil.hasNonNullValue(jsonObject, "hasSetUrsPwd"))
                result.setHasSetUrsPwd(jsonObject.getBoolean("hasSetUrsPwd"));
            if (JsonUtil.hasNonNullValue(jsonObject, "isEmailRegistered"))
                result.setEmailRegistered(jsonObject.getBoolean("isEmailRegistered"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean isEmailRegistered() {
        return isEmailRegistered;
    }

    public boolean isHasSetUrsPwd() {
        return hasSetUrsPwd;
    }

    public boolean isUrsAccount() {
        return isUrsAccount;
    }

    public boolean isYxAccount() {
        return isYxAccount;
    }

    public void setEmailRegistered(boolean isEmailRegistered) {
        this.isEmailRegistered = isEmailRegistered;
    }

    public void setHasSetUrsPwd(boolean hasSetUrsPwd) {
        this.hasSetUrsPwd = hasSetUrsPwd;
    }

    public void setUrsAccount(boolean isUrsAccount) {
        this.isUrsAccount = isUrsAccount;
    }

    public void setYxAccount(boolean isYxAccount) {
        this.isYxAccount = isYxAccount;
    }

}
