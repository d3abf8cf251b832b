/*
 * Connects the JSON pay flow to the Epay SDK. buildPayUrl adds an MD5 sign, a fixed version and
 * one account field to the parent's pay URL. Which account field it adds depends on the login
 * source. startPay reads epaySign and orderId from the server JSON. It then registers the user,
 * platform and session with EpayHelper, and only after that opens the quick-card or add-card
 * cashier with this object as callback. result turns the SDK event into success, still-paying or
 * failure.
 */
package im.yixin.paysdk.paygate.paytool.netease;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.core.EpayCallBack;
import com.netease.epay.sdk.core.EpayHelper;
import com.netease.epay.sdk.core.UserCredentials;
import com.netease.loginapi.NEConfig;

import im.yixin.common.util.TimeUtil;
import im.yixin.gamesdk.authorization.LoginManager;
import im.yixin.gamesdk.authorization.OnAccountListener;
import im.yixin.gamesdk.authorization.source.OAuthSource;
import im.yixin.gamesdk.authorization.source.OAuthSources;
import im.yixin.gamesdk.authorization.source.UrsSource;
import im.yixin.open.sdk.util.SDKLogger;
import im.yixin.paysdk.PayHelper;
import im.yixin.paysdk.PayLog;
import im.yixin.paysdk.api.YXPayConstants;
import im.yixin.paysdk.paygate.meta.PayGoods;
import im.yixin.paysdk.paygate.meta.PayType;
import im.yixin.paysdk.paygate.meta.Voucher;
import im.yixin.paysdk.paygate.paytool.JsonPayTool;
import im.yixin.paysdk.paygate.paytool.PayToolException;
import im.yixin.paysdk.paygate.paytool.PayToolNotSupportException;
import im.yixin.gamesdk.util.MD5Util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class NeteaseEpayTool extends JsonPayTool implements EpayCallBack {
    private final static String tag = "EPayTool";
    /**
     * Picked once by the test flag. The same value goes into the sign, platform init and session
     * init, so all three always agree.
     */
    private final static String appPlatformId = YXPayConstants.isTest() ? "TEST_APP_PLATFORM_ID" :
            "APP_PLATFORM_ID";

    public NeteaseEpayTool(Handler handler, PayGoods goods, PayType type, Voucher voucher)
            throws PayToolNotSupportException {
        super(handler, goods, type, voucher);
    }

    /**
     * Builds one "key":"value" pair for the hand-made JSON in buildSign, with a trailing comma
     * when needComma is set. For example ("a","b",true) gives "a":"b", with the comma. Values are
     * inserted as given.
     */
    private String buildJsonField(String key, String value, boolean needComma) {
        return "\"" + key + "\":\"" + value + "\"" + (needComma ? "," : "");
    }

    /**
     * The time sent to the platform is the order timestamp plus TimeUtil.timeOffset. For example,
     * timestamp 1000 with offset 5 sends "1005". The session is keyed by the raw timestamp string.
     */
    private void initEpay(String sign) {
        long order = getOrder().getTimestamp();
        String time = String.valueOf(TimeUtil.timeOffset + order);
        boolean isUrsAccount =
                OAuthSources.isUrs(LoginManager.getInstance().getLoginStatus().getSource());
        // 如果是urs账号
        if (isUrsAccount) {
            // Login-source accounts of the isUrs kind register with the token, id and key held by
            // NEConfig.
            EpayHelper.initUser(UserCredentials.initWithToken(NEConfig.getToken(),
                    NEConfig.getId(), NEConfig.getKey()));
        } else {
            // Every other source registers by account id alone, fetched with a null listener.
            String accountId = LoginManager.getInstance().getAccount((OnAccountListener) null).getAccountId();
            EpayHelper.initUser(UserCredentials.initWithAccountId(accountId));
        }
        EpayHelper.initPlatform(sign, time, appPlatformId);
        EpayHelper.initSession(appPlatformId, String.valueOf(order));

    }

    /**
     * Chooses the sign input by login source. isUrs accounts get a JSON-like object of loginId,
     * loginToken, appPlatformId and appPlatformTime. Other accounts get the concatenation
     * accountId + appPlatformId + timestamp.
     */
    private String buildSign() {
        String sign = "";
        boolean isUrsAccount =
                OAuthSources.isUrs(LoginManager.getInstance().getLoginStatus().getSource());
        if (isUrsAccount) {
            // loginId (网易通行证ID)
            sign += "{";
            sign += buildJsonField("loginId", NEConfig.getId(), true);
            // loginToken(网易通行证验证ticket)
            sign += buildJsonField("loginToken", NEConfig.getToken(), true);
            // appPlatformId(第三方游戏平台标识)
            sign += buildJsonField("appPlatformId", appPlatformId, true);
            // appPlatformTime(第三方游戏平台时间戳)
            sign += buildJsonField("appPlatformTime", String.valueOf(getOrder().getTimestamp()), false);
            sign += "}";
        } else {
            String loginId = LoginManager.getInstance().getAccount((OnAccountListener) null).getAccountId();
            sign = loginId + appPlatformId + String.valueOf(getOrder().getTimestamp());
        }

        // The string's bytes are Base64-encoded without line breaks, then passed to
        // MD5Util.getMessageDigest. The digest is upper-cased before it is returned.
        sign = MD5Util.getMessageDigest(Base64.encode(sign.getBytes(), Base64.NO_WRAP)).toUpperCase();
        PayLog.debug(NeteaseEpayTool.class, "MD5:" + sign);
        return sign;
    }

    @Override
    public String getTrackingName() {
        return "Pay_SDK_Wangyibaopay";
    }

    /**
     * Empty, because this tool starts payment in the overridden startPay.
     */
    @Override
    protected void doPay(Activity activity) {
    }

    @Override
    public void startPay(Activity activity, JSONObject params) throws PayToolException {
        try {
            // getString throws JSONException on a missing key, which is rethrown below as
            // PayToolException.
            String sign = params.getString("epaySign");
            String orderId = params.getString("orderId");
            // An empty sign or order id reports failure without touching the SDK.
            if (TextUtils.isEmpty(sign) || TextUtils.isEmpty(orderId)) {
                onPayFailed();
                return;
            }
            // User, platform and session must be registered before any cashier call.
            initEpay(sign);
            String hint = getPayType().getHint();
            // A pay type with a hint pays with the quick card that the hint names. Without a hint,
            // the add-card flow runs.
            if (getPayType().hasHint()) {
                new EpayHelper(this)
                        .cashier_payQuickCard(activity, orderId, hint);
            } else {
                // 新增信用卡
                new EpayHelper(this).cashier_AddCard(activity, orderId);
            }
        } catch (JSONException e) {
            throw new PayToolException(this, params, e);
        }
    }

    @Override
    public String getSuccessTrackingName() {
        return "Pay_SDK_Wangyibaopay_Sucess";
    }

    @Override
    protected PaySdkState checkState() {
        try {
            // Loads the SDK class by name. Any Exception from the lookup reports NOT_INTEGRATE.
            Class.forName("com.netease.epay.sdk.core.EpayHelper");
        } catch (Exception e) {
            PayLog.error(NeteaseEpayTool.class, "EPay not exist", e);
            return PaySdkState.NOT_INTEGRATE;
        }
        return PaySdkState.OK;
    }

    @Override
    protected String buildPayUrl() {
        String url = "";
        String sign = buildSign();
        // If either the sign or the parent URL is empty, the result is an empty string.
        if (TextUtils.isEmpty(sign) || TextUtils.isEmpty(super.buildPayUrl())) {
            return url;
        }
        Uri data = Uri.parse(super.buildPayUrl());
        Uri.Builder uriBuilder = data.buildUpon();
        // The existing query is copied into a map, so the keys put here replace any same-named
        // ones.
        Map<String, String> params = PayHelper.parseQuery(data.getQuery());
        params.put("epaySignSrc", sign);
        params.put("epayVersion", "1.0.0");
        OAuthSource source = LoginManager.getInstance().getLoginStatus().getSource();
        // Exactly one of yxAccount, ursAccount and thirdAccount survives, matching the login
        // source. The other two are removed.
        if (OAuthSources.isYixin(source)) {
            params.put("yxAccount", LoginManager.getInstance().getAccount((OnAccountListener) null).getAccountId());
            params.remove("ursAccount");
            params.remove("thirdAccount");
        } else if (OAuthSources.isUrs(source)) {
            UrsSource ursSource = (UrsSource) source;
            String ursAccount = "";
            // Mobile logins use the SSN as the account.
            if (ursSource.isMobile()) {
                ursAccount = NEConfig.getSSN();
            } else if (ursSource.isEmail()) {
                // For email logins, an SSN containing "m" followed by 11 digits is used directly.
                // For example, "m12345678901" matches. Otherwise the user name is used.
                Pattern compile = Pattern.compile("(m)\\d{11}");
                if (compile.matcher(NEConfig.getSSN()).find()) {
                    ursAccount = NEConfig.getSSN();
                } else {
                    ursAccount = NEConfig.getUserName();
                }
                // A domain suffix is appended when the chosen account has no "@".
                if (!ursAccount.contains("@")) {
                    ursAccount += "@163.com";
                }
            } else {
                ursAccount = NEConfig.getUserName();
            }
            params.put("ursAccount", ursAccount);
            params.remove("yxAccount");
            params.remove("thirdAccount");
        } else {
            params.put("thirdAccount", LoginManager.getInstance().getAccount((OnAccountListener) null).getAccountId());
            params.remove("ursAccount");
            params.remove("yxAccount");
        }
        uriBuilder.query(PayHelper.buildQuery(params));
        Uri build = uriBuilder.build();
        try {
            // The whole URL is decoded before return. If decoding fails, url stays "".
            url = URLDecoder.decode(build.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            SDKLogger.e(NeteaseEpayTool.class, "parse url error", e);
        }
        return url;
    }

    @Override
    public void result(EpayEvent epayEvent) {
        if (epayEvent.isSucc) {
            PayLog.debug(NeteaseEpayTool.class, "Epay success!");
            onPaySuccess();
        } else {
            PayLog.errorAlways(NeteaseEpayTool.class,
                    "Epay failed ：code = " + epayEvent.code + ", msg = " + epayEvent.desp);
            // Code "-100" is reported as still paying, not as failed.
            if (TextUtils.equals("-100", epayEvent.code)) {
                onPaying();
            } else {
                onPayFailed();
            }
        }
    }
}
