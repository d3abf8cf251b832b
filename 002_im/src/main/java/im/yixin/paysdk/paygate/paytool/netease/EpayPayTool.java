/*
 * Runs payments through the Epay SDK. buildPayUrl adds a sign and one account query parameter,
 * chosen by the current login source, to the base pay URL. launchPayWithParams takes the server's
 * epaySign and orderId, sets up the SDK's user, platform and session through initEpay, and then
 * opens either the quick-card cashier or the add-card cashier. The SDK reports back through
 * result, which maps its event to success, processing or failure. The sign, the platform timestamp
 * and the session all come from the goods' create time, so they must describe the same order.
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
import im.yixin.gamesdk.authorization.AccountCallback;
import im.yixin.gamesdk.authorization.AuthManager;
import im.yixin.gamesdk.authorization.UrsAuthManager;
import im.yixin.gamesdk.authorization.source.OAuthSource;
import im.yixin.gamesdk.authorization.source.OAuthSources;
import im.yixin.gamesdk.authorization.source.ResOAuthSource;
import im.yixin.open.sdk.util.SDKLogger;
import im.yixin.paysdk.PayLogger;
import im.yixin.paysdk.PayUtils;
import im.yixin.paysdk.api.YXPayConstants;
import im.yixin.paysdk.paygate.meta.PayGoods;
import im.yixin.paysdk.paygate.meta.PayType;
import im.yixin.paysdk.paygate.meta.Voucher;
import im.yixin.paysdk.paygate.paytool.InstalledCheckPayTool;
import im.yixin.paysdk.paygate.paytool.PayToolException;
import im.yixin.paysdk.paygate.paytool.PayToolNotSupportException;
import im.yixin.gamesdk.util.MD5Util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网易宝支付工具
 */
public class EpayPayTool extends InstalledCheckPayTool implements EpayCallBack {
    private static final String TAG = "EPayTool";
    /**
     * Chosen once at class load from YXPayConstants.isTest(). The same id feeds the sign, the
     * platform init and the session init, so all three agree.
     */
    private static final String PLATFORM_ID = YXPayConstants.isTest() ? "YOUR_TEST_PLATFORM_ID" : "YOUR_PLATFORM_ID";

    public EpayPayTool(Handler handler, PayGoods goods, PayType payType, Voucher voucher)
            throws PayToolNotSupportException {
        super(handler, goods, payType, voucher);
    }

    /**
     * Builds one "key":"value" pair by plain concatenation, with values inserted verbatim. The
     * trailing comma is requested for every field but the last; for example ("a", "b", true) gives
     * "a":"b",.
     */
    private String buildJsonField(String key, String value, boolean tailComma) {
        return "\"" + key + "\"" + ":" + "\"" + value + "\"" + (tailComma ? "," : "");
    }

    /**
     * Sets up the SDK in three steps: the user credentials, then the platform with the given
     * signature and a timestamp of create time plus TimeUtil.TIME_1DAY, then a session keyed by
     * the raw create time. For a create time T, the platform gets T + TIME_1DAY and the session
     * gets T. This runs in launchPayWithParams before any cashier opens.
     */
    private void initEpay(String signature) {
        long createTime = getGoods().getCreateTime();
        String timeStampStr = String.valueOf(createTime + TimeUtil.TIME_1DAY);
        UserCredentials credentials;
        // Uses the same URS check as buildSign: URS logins pass token, id and key from NEConfig,
        // and every other login passes only the account id.
        OAuthSource authSource = AuthManager.getInstance().getTokenManager().getTokenState();
        if (OAuthSources.isUrsSource(authSource)) {
            credentials = UserCredentials.initWithToken(getNeConfig().getToken(), getNeConfig().getId(), getNeConfig().getKey());
        } else {
            credentials = UserCredentials.initWithAccountId(AuthManager.getInstance().getAccount((AccountCallback) null).getAccountId());
        }
        EpayHelper.initUser(credentials);
        EpayHelper.initPlatform(signature, timeStampStr, PLATFORM_ID);
        EpayHelper.initSession(PLATFORM_ID, String.valueOf(createTime));
    }

    /**
     * Fetched again on each call, so each caller sees the config as it is at that moment.
     */
    private NEConfig getNeConfig() {
        return UrsAuthManager.getInstance().getConfig();
    }

    /**
     * The sign is the uppercased MD5Util.getMessageDigest of the NO_WRAP Base64 of the source. For URS
     * the source is a JSON object with loginId, loginToken, appPlatformId and appPlatformTime in
     * that order. Otherwise it is accountId, PLATFORM_ID and createTime joined with no separator,
     * e.g. "a1", "P", 5 gives "a1P5". The digest depends on every byte, so field order and format
     * must stay as they are.
     */
    private String buildSign() {
        String signSrc;
        OAuthSource authSource = AuthManager.getInstance().getTokenManager().getTokenState();
        if (OAuthSources.isUrsSource(authSource)) {
            StringBuilder sb = new StringBuilder();
            sb.append("{");
            sb.append(buildJsonField("loginId", getNeConfig().getId(), true));
            sb.append(buildJsonField("loginToken", getNeConfig().getToken(), true));
            sb.append(buildJsonField("appPlatformId", PLATFORM_ID, true));
            sb.append(buildJsonField("appPlatformTime", String.valueOf(getGoods().getCreateTime()), false));
            sb.append("}");
            signSrc = sb.toString();
        } else {
            signSrc = AuthManager.getInstance().getAccount((AccountCallback) null).getAccountId() + PLATFORM_ID + getGoods().getCreateTime();
        }
        // getBytes() uses the platform default charset, so non-ASCII ids or tokens change the
        // bytes that are hashed.
        String signResult = MD5Util.getMessageDigest(android.util.Base64.encode(signSrc.getBytes(), Base64.NO_WRAP))
                .toUpperCase();
        // the sign source holds the login token, so it is not logged
        PayLogger.debug(EpayPayTool.class, "Base64:" + android.util.Base64.encode(signSrc.getBytes(), Base64.NO_WRAP)
                + ", MD5:" + signResult);
        return signResult;
    }

    @Override
    public String getToolName() {
        return "Pay_SDK_Wangyibaopay";
    }

    @Override
    protected void launchPay(Activity activity) {

    }

    /**
     * getString throws JSONException when epaySign or orderId is absent, and that becomes a
     * PayToolException. A present but empty value instead reports onPayFailed and returns without
     * throwing.
     */
    @Override
    public void launchPayWithParams(Activity activity, JSONObject params) throws PayToolException {
        try {
            String signature = params.getString("epaySign");
            String epayOrderId = params.getString("orderId");
            if (TextUtils.isEmpty(signature) || TextUtils.isEmpty(epayOrderId)) {
                onPayFailed();
                return;
            }
            initEpay(signature);
            // The quick pay id is only used when hasQuickPayId is true, to pay with the saved
            // card; otherwise the add-card cashier opens. Both paths pass this as the callback, so
            // the outcome arrives in result.
            String quickCardId = getPayType().getQuickPayId();
            if(getPayType().hasQuickPayId()) {
                new EpayHelper(this).cashier_payQuickCard(activity, epayOrderId, quickCardId);
            } else {
                new EpayHelper(this).cashier_AddCard(activity, epayOrderId);
            }
        } catch (JSONException e) {
            throw new PayToolException(this, params, e);
        }
    }

    @Override
    public String getStatisticsName() {
        return "Pay_SDK_Wangyibaopay_Sucess";
    }

    @Override
    protected PaySdkState checkSdkState() {
        try {
            Class.forName("com.netease.epay.sdk.core.EpayHelper");
        } catch (Exception e) {
            PayLogger.error(EpayPayTool.class, "EPay not exist", e);
            return PaySdkState.NOT_INTEGRATE;
        }
        return PaySdkState.OK;
    }

    @Override
    protected String buildPayUrl() {
        String signSrc = buildSign();
        if (TextUtils.isEmpty(signSrc) || TextUtils.isEmpty(super.buildPayUrl())) {
            return "";
        }
        Uri uri = Uri.parse(super.buildPayUrl());
        Uri.Builder uriBuilder = uri.buildUpon();
        Map<String, String> queryParams = PayUtils.parseQueryString(uri.getQuery());
        queryParams.put("epaySignSrc", signSrc);
        queryParams.put("epayVersion", "1.0.0");
        OAuthSource authSource = AuthManager.getInstance().getTokenManager().getTokenState();
        // A Yixin login sends its account id as yxAccount. A URS login sends a name derived from
        // NEConfig as ursAccount. Any other login sends its account id as thirdAccount.
        if (OAuthSources.isYixin(authSource)) {
            queryParams.put("yxAccount", AuthManager.getInstance().getAccount((AccountCallback) null).getAccountId());
            queryParams.remove("ursAccount");
            queryParams.remove("thirdAccount");
        } else if (OAuthSources.isUrsSource(authSource)) {
            // The cast relies on every URS source being a ResOAuthSource.
            ResOAuthSource resAuth = (ResOAuthSource) authSource;
            String account;
            // Mobile logins use the SSN. Email logins use the SSN when it contains "m" followed by
            // 11 digits anywhere (find, not a full match), and otherwise the user name; a default
            // mail domain is then appended when there is no "@". For example, "xm12345678901"
            // matches. All other logins use the user name.
            if (resAuth.isMobile()) {
                account = getNeConfig().getSSN();
            } else if (resAuth.isEmail()) {
                Pattern pattern = Pattern.compile("(m)\\d{11}");
                Matcher matcher = pattern.matcher(getNeConfig().getSSN());
                if (matcher.find()) {
                    account = getNeConfig().getSSN();
                } else {
                    account = getNeConfig().getUserName();
                }
                if (!account.contains("@")) {
                    account += "@163.com";
                }
            } else {
                account = getNeConfig().getUserName();
            }
            queryParams.put("ursAccount", account);
            queryParams.remove("yxAccount");
            queryParams.remove("thirdAccount");
        } else {
            queryParams.put("thirdAccount", AuthManager.getInstance().getAccount((AccountCallback) null).getAccountId());
            queryParams.remove("ursAccount");
            queryParams.remove("yxAccount");
        }
        uriBuilder.query(PayUtils.buildQueryString(queryParams));
        try {
            // The whole rebuilt URL is decoded, so query values come back unescaped. UTF-8 is
            // always supported by Java, and the catch exists only because the exception is
            // checked.
            return URLDecoder.decode(uriBuilder.build().toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            SDKLogger.e(EpayPayTool.class, "parse url error", e);
            return "";
        }
    }

    @Override
    public void result(final EpayEvent epayEvent) {
        if (epayEvent.isSucc) {
            PayLogger.debug(EpayPayTool.class, "Epay success!");
            onPaySuccess();
        } else {
            String epayCode = epayEvent.code;
            String epayMsg = epayEvent.desp;
            PayLogger.logError(EpayPayTool.class, "Epay failed ：code = " + epayCode + ", msg = " + epayMsg);
            if (TextUtils.equals("-100", epayEvent.code)) {
                onPayProcessing();
            } else {
                onPayFailed();
            }
        }
    }
}
