/*
 * Holds the integer codes that name each business flow and turns a code into the lowercase string
 * key for that flow. The codes are plain int constants, not an enum, so any int can be passed in.
 * getBizTypeString is the only logic: a pure lookup with no shared state and no required call
 * order.
 */
package com.netease.epay.sdk.model;

/**
 * business type
 */

public class BizType {
    /**
     * Codes fall in separate ranges (1 to 3, 802 to 803, 901 upward) and are not contiguous, so
     * they cannot serve as array indexes; 904 is not assigned here.
     */
    public static final int Epay = 1;
    public static final int DEPOSIT = 2;//充值功能
    public static final int WITHDRAW = 3;//提现
    public static final int ADD_CARD = 803;//添加银行卡
    public static final int ADD_CARD_PAY = 802;//添加银行卡并充值

    public static final int MODIFY_PWD = 901;//修改支付密码
    public static final int SET_PWD = 902;//设置支付密码
    public static final int FORGET_PWD = 903;//忘记支付密码

    public static final int CLOSE_GENERAL = 905;//已开启免密支付后再次弹起 “关闭 xx方式” 验证

    public static final int OPEN_FINGERPRINT = 906;//开启指纹支付
    public static final int CLOSE_FINGERPRINT = 907;//关闭指纹支付
    public static final int QUERY_FINGERPRINT = 908;//指纹支付状态检查

    public static final int UPGRADE_IDENTITY = 909;//银行卡身份信息升级

    public static final int IDENTIFY = 910;//账号解冻
    public static final int VERIFY_SHORT_PWD = 911;//交易短密码确认

    public static final int VERIFY_FACE = 912;//人脸验证
    public static final int RSA_CERTIFICATE = 913;//认证升级

    public static final int CREDITPAY_ACTIVATE = 914;//开通网易月付
    public static final int CREDITPAY_PAY = 915;//支付工作台 网易月付作为支付方式
    public static final int CREDITPAY_POSTLOAN = 916;//支付后付

    public static final int VERIFY_LONG_PWD = 917;//输入 xxx 的登录密码
    public static final int VERIFY_SMS = 918;//短信验证
    public static final int VERIFY_FINGER = 919;//指纹验证

    public static final int CREDITPAY_QUERY_ACCOUNT_STATUS = 920;//查询月付账号状态
    public static final int CREDITPAY_ACTIVITY = 921;//月付banner点击之后是否开启 活动页
    public static final int H5ONLINEBANK = 932;//H5在线银行

    /**
     * Finds the key with a switch over the constants above; each case assigns once and breaks, so
     * no case falls through. For example, 907 gives close_fingerprint. A code with no case, such
     * as 0 or 4, lands in default and gives unknown, so the result is never null.
     */
    public static String getBizTypeString(int biztype) {
        String bizTypeString;

        switch (biztype) {
            case Epay:
                bizTypeString = "epay";
                break;
            case OPEN_FINGERPRINT:
                bizTypeString = "open_fingerprint";
                break;
            case CLOSE_FINGERPRINT:
                bizTypeString = "close_fingerprint";
                break;
            case QUERY_FINGERPRINT:
                bizTypeString = "query_fingerprint";
                break;
            case MODIFY_PWD:
                bizTypeString = "modify_pwd";
                break;
            case SET_PWD:
                bizTypeString = "set_pwd";
                break;
            case DEPOSIT:
                bizTypeString = "deposit";
                break;
            case WITHDRAW:
                bizTypeString = "withdraw";
                break;
            case ADD_CARD:
                bizTypeString = "add_card";
                break;
            case ADD_CARD_PAY:
                bizTypeString = "add_card_pay";
                break;
            case FORGET_PWD:
                bizTypeString = "forget_pwd";
                break;

            case CLOSE_GENERAL:
                bizTypeString = "close_general";
                break;
            case IDENTIFY:
                bizTypeString = "identify";
                break;
            case VERIFY_SHORT_PWD:
                bizTypeString = "verify_short_pwd";
                break;

            case UPGRADE_IDENTITY:
                bizTypeString = "upgrade_identity";
                break;

            case VERIFY_FACE:
                bizTypeString = "verify_face";
                break;

            case RSA_CERTIFICATE:
                bizTypeString = "rsa_certificate";
                break;

            case CREDITPAY_ACTIVATE:
                bizTypeString = "creditpay_activate";
                break;
            case CREDITPAY_PAY:
                bizTypeString = "creditpay_pay";
                break;
            case CREDITPAY_POSTLOAN:
                bizTypeString = "creditpay_postloan";
                break;
            case VERIFY_LONG_PWD:
                bizTypeString = "verify_long_pwd";
                break;
            case VERIFY_SMS:
                bizTypeString = "verify_sms";
                break;
            case VERIFY_FINGER:
                bizTypeString = "verify_finger";
                break;
            case CREDITPAY_QUERY_ACCOUNT_STATUS:
                bizTypeString = "creditpay_query_account_status";
                break;
            // The key here is creditpay_banner_activity, not the lowercased constant name, so code
            // that matches on strings must use this exact text rather than derive it from
            // CREDITPAY_ACTIVITY.
            case CREDITPAY_ACTIVITY:
                bizTypeString = "creditpay_banner_activity";
                break;
            // Every unlisted int, negative ones included, maps to unknown, so a returned unknown
            // does not tell which code was passed.
            default:
                bizTypeString = "unknown";
                break;

        }
        return bizTypeString;
    }
}
