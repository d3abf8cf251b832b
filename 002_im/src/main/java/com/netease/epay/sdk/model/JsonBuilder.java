/*
 * build reads the BaseData and CoreData statics at call time, so EpayHelper's init methods and
 * startPay must run before any request is built. Credential keys appear only when a user was set,
 * and bizType only after addBizType.
 */
package com.netease.epay.sdk.model;

import com.netease.epay.sdk.base.BuildConfig;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.core.UserCredentialsInternal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parameters every wallet request starts with: who pays, the platform's signature, the session
 * and the order.
 */
public class JsonBuilder {
    private boolean withBizType;

    public JsonBuilder addBizType() {
        withBizType = true;
        return this;
    }

    public static String getRequestBizTypeJsonValue(boolean isForgetPwd) {
        // forget_pwd overrides the session's biz type; otherwise the value is the string for
        // CoreData.bizType.
        return isForgetPwd ? "forget_pwd" : BizType.getBizTypeString(CoreData.bizType);
    }

    public JSONObject build() {
        JSONObject json = new JSONObject();
        try {
            UserCredentialsInternal user = BaseData.userCredentials;
            // With no user set, no credential keys are added at all.
            if (user != null) {
                json.put("userId", user.userId);
                json.put("loginId", user.loginId);
                json.put("loginToken", user.loginToken);
                json.put("loginKey", user.loginKey);
                // JSONObject.put with a null value removes the key, so unset fields such as
                // outerAccountId on a token login are left out.
                json.put("outerAccountId", user.outerAccountId);
            }
            json.put("platformId", BaseData.platformId);
            json.put("platformSign", BaseData.platformSign);
            json.put("platformSignExpireTime", BaseData.platformSignExpireTime);
            json.put("sessionPlatformId", BaseData.sessionPlatformId);
            json.put("sessionTime", BaseData.sessionTime);
            json.put("orderId", BaseData.orderId);
            json.put("version", BuildConfig.VERSION_NAME);
            if (withBizType) {
                // build always passes false here, so forget_pwd only comes from callers using the
                // static method themselves.
                json.put("bizType", getRequestBizTypeJsonValue(false));
            }
        } catch (JSONException e) {
            // On a JSONException the keys put so far are still returned.
            e.printStackTrace();
        }
        return json;
    }
}
