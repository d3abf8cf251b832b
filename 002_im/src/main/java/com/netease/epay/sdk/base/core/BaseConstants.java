/*
 * Shared string and number constants for the SDK: risk-check type names, request field names,
 * broadcast actions, intent extra keys, file names and relative server page paths. Nothing is
 * computed except PHONE_MODEL_NAME, so each value matters only as an exact string that sender and
 * receiver must both use. Changing a value changes what gets sent or matched, even though every
 * reference by name still compiles.
 */
package com.netease.epay.sdk.base.core;

import android.os.Build;

public class BaseConstants {
    /**
     * Risk-verification type values, compared and sent as exact strings; the two voice entries
     * tell quick-pay voice codes apart from phone-number voice codes.
     */
    public static final String RISK_TYEP_LONG_PWD = "payPassword";//风控验证的类型
    public static final String RISK_TYEP_SMS = "sms";//风控验证的类型
    public static final String RISK_TYEP_VOICE_QP = "sms_qp_vvc";//风控验证的类型(快捷支付语音验证码)
    public static final String RISK_TYEP_VOICE_MOBLIE = "sms_mobile_vvc";//风控验证的类型(手机号语音验证码)
    public static final String RISK_TYEP_GENERAL = "generalToken";
    public static final String RISK_TYEP_FACE = "faceDetect";
    public static final String RISK_TYEP_PASS_CARD = "passProtectCard";
    /**
     * Field names used as request keys, so their case must stay exactly as written, e.g.
     * pwdValidItem and not pwdvaliditem.
     */
    public static final String NET_KEY_pwdValidItem = "pwdValidItem";
    public static final String NET_KEY_shortPwdValidItem = "shortPwdValidItem";
    public static final String NET_KEY_protectSmsValidItem = "protectSmsValidItem";
    public static final String NET_KEY_mobile = "mobile";
    public static final String NET_KEY_uuid = "uuid";
    public static final String NET_KEY_validContent = "validContent";
    public static final String EPAY_APP_PKG_NAME = "com.netease.epay";
    public static final String GENERAL_MKEY_PKG_NAME = "com.netease.mkey";
    public static final String JSON_KEY_PAY_RCA_SIGN_DATA = "pay_rca_sign_data";
    public static final String SHARED_BANK_SCAN_OPEN = "epaysdk_bankcard_sacn_state";
    public static final int EPAY_APP_VERSION_CODE = 43;
    public static final String CARD_TYPE_CREDIT = "credit";
    public static final String CARD_TYPE_DEBIT = "debit";
    public static final String FINISH_SELF = "finishSelf";
    public static final String KEY_QVHUA_BTN_STRING = "qvhua_finishBtnString";
    /**
     * A String.format pattern with two %s slots, filled in order as operationResp then detailMsg;
     * format(FAIL_NET_RESPONSE_FORMAT, "a", "b") gives {"operationResp":"a","detailMsg":"b"}, with
     * the arguments placed in as they are, without JSON escaping.
     */
    public static final String FAIL_NET_RESPONSE_FORMAT = "{\"operationResp\":\"%s\",\"detailMsg\":\"%s\"}";
    public static final String FACE_BIZ_VER = "verify";//调用验证接口
    public static final String FACE_BIZ_VER_INSTALL_RSA = "verify_installcertificate";
    public static final String FACE_BIZ_VER_NOAUDIT = "verify_noAudit";//静默刷脸验证
    public static final String FACE_BIZ_RISK = "risk";
    public static final String FACE_BIZ_PROMOTE_LIMIT = "promote_limit";
    /**
     * Built once, when the class is first loaded, as model plus a space plus manufacturer; a
     * device with model "X1" from maker "ABC" gives "X1 ABC".
     */
    public static final String PHONE_MODEL_NAME = Build.MODEL + " " + Build.MANUFACTURER;
    public static final String KEY_SPP_EXIT_WARMING_INFOS = "key_setpd_exit_warming_infos";
    public static final String WEBVIEW_USER_AGENT = "epay163SDK";
    public static final int SECRUITY_APP_ID = 101;
    public static final String SECRET_CODE = "YOUR_SECRET_CODE";
    /**
     * Broadcast action strings; a receiver only gets the broadcast if its filter uses the
     * identical string.
     */
    public static final String ACTION_BC_CHANGE_BANK = "com.netease.epaysdk.addcard.change.bank";//银行卡更换银行广播
    public static final String ACTION_BC_WANT_SCAN_BANK = "com.netease.epaysdk.scan.bankcard";//银行卡扫描广播
    public static final String ACTION_BCE_PAY_START = "com.netease.epaysdk.pay.start";//支付开始广播
    public static final String ACTION_BCE_ADD_CARD_SUCCESS = "com.netease.epaysdk.add.card.suc";
    /**
     * Unlike the entries above it, this is not an action but the name of an extra ("quickPayId")
     * carried with a broadcast.
     */
    public static final String ACTION_BCE_ADD_CARD_QPID = "quickPayId";

    /**
     * Intent extra keys for the add-card flow; a value written under one key can only be read back
     * under the same string.
     */
    public static final String INTENT_ADDCARD_PHONE = "addcard_phone";
    public static final String INTENT_ADDCARD_CVV2 = "addcard_cvv2";
    public static final String INTENT_ADDCARD_CREID_EXPIRE = "addcard_creditExpire";
    public static final String INTENT_ADDCARD_CHARGE_ID = "addcard_chargeId";
    public static final String INTENT_ADDCARD_SMS_ATTACH = "addcard_sms_attach";
    public static final String INTENT_ADDCARD_CARD_NUMBER = "addcard_card_number";
    public static final String INTENT_ADDCARD_ACCOUNTNAME = "addcard_account_name";
    public static final String INTENT_ADDCARD_SUPPORT_BANKS = "addcard_support_banks";
    public static final String INTENT_ADDCARD_CARD_TYPE = "addcard_card_type";
    public static final String INTENT_ADDCARD_BANK_ID = "addcard_bank_id";
    public static final String INTENT_ADDCARD_BANK_NAME = "addcard_bank_name";
    /**
     * These two keys don't follow the addcard_ prefix, so searching by prefix will miss them.
     */
    public static final String INTENT_ADDCARD_IS_MUST_SETPWD = "addcardsms_must_set_pwd";
    public static final String INTENT_ADDCARD_FORGET_CERT = "forget_pwdsms_certNum";
    public static final String INTENT_ADDCARD_IS_CREDIT = "addcard_is_credit";
    public static final String INTENT_ADDCARD_QUICKPAYID = "addcard_quickPayId";

    public static final String INTENT_ADDCARD_PAY_ORDER_AMOUNT = "pay_order_amount";

    /**
     * File name matched exactly, including case and extension.
     */
    public static final String SENSETIME_LIC_FILE_NAME = "SenseID_OCR.lic";

    /**
     * Relative page paths with no host or scheme; only ifFaceDetect includes a subdirectory.
     */
    public static final String getPublicKeyUrl = "get_ewallet_public_key.htm";
    public static final String validatePasswordUrl = "validate_pwd.htm";
    public static final String addCardNumUrl = "query_card_info.htm";
    public static final String queryBankListUrl = "query_bank_info.htm";
    public static final String setPayPwdUrl = "set_short_pay_pwd.htm";
    public static final String getCommonNotesUrl = "get_common_note.htm";
    public static final String signCardSmsUrl = "send_sign_authcode.htm";
    public static final String signCardUrl = "sign.htm";
    public static final String openFingerprintPay = "open_fingerprint_pay.htm";
    public static final String getAccountInfo = "get_account_info.htm";
    public static final String GET_COOKIE_BY_TOKEN = "get_cookie_by_token.htm";
    public static final String SEND_AUTH_CODE = "send_auth_code.htm";
    public static final String get_identity_info = "get_identity_info.htm";
    public static final String SECURITY_VALIDATE = "security_validate.htm";
    public static final String registDeviceUrl = "device_regist.htm";
    public static final String getPaygateInfo = "get_payGate_info_by_bank.htm";
    public static final String riskSmsUrl = "get_risk_challenge_info.htm";
    public static final String getFaceLicenceUrl = "get_face_detect_licence.htm";
    public static final String ifFaceDetect = "quhua/url/if_face_detect.htm";
}
