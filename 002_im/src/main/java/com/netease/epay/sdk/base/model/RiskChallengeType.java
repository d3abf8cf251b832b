/*
 * Holds one string per challenge kind, each tagged with a key name, plus a General entry; every
 * field starts null, and isQuickPayMobile, which has no key, starts false.
 */
package com.netease.epay.sdk.base.model;

import com.google.gson.a.c;

public class RiskChallengeType {
    @c(a = "faceDetect")
    public String faceType = null;
    @c(a = "sms")
    public String smsContent = null;
    @c(a = "passProtectCard")
    public String cardArray = null;
    @c(a = "payPassword")
    public String pwd = null;
    @c(a = "sms_mobile_vvc")
    public String voiceContent = null;
    @c(a = "generalToken")
    public General general = null;
    @c(a = "sms_qp_vvc")
    public String voiceQPContent = null; //快捷语音风控内容，内容类型与sms_mobile_vvc一致
    public boolean isQuickPayMobile = false;

}
