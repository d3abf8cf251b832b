/*
 * Sends the pay gate's HTTP calls (fetching pay options, cancelling a trade, and polling e-pay,
 * scan and Weixin status) through PayTaskManager and hands each result to the caller's listener.
 * Each call makes a builder, sets its URL, parameters, parser and listener, and passes it to
 * submitRequest. submitRequest starts the task and records its id in a static list. The returned
 * id can be passed to cancel, and cancelAll cancels every id recorded so far. Callers reach the
 * class through getInstance, which creates one shared instance on first use.
 */
package im.yixin.paysdk.paygate.request;

import android.net.Uri;
import android.text.TextUtils;

import im.yixin.common.task.ManagedTask;
import im.yixin.common.util.AppEnvironment;
import im.yixin.common.util.JsonUtil;
import im.yixin.gamesdk.api.YXGameCallbackListener;
import im.yixin.gamesdk.net.ResultWrapper;
import im.yixin.gamesdk.parser.BaseResultParser;
import im.yixin.gamesdk.parser.ResultParsers;
import im.yixin.gamesdk.request.FormRequest;
import im.yixin.gamesdk.request.HttpRequest2;
import im.yixin.paysdk.PayUtils;
import im.yixin.paysdk.paygate.PayTaskManager;
import im.yixin.paysdk.paygate.meta.GateInfo;
import im.yixin.paysdk.paygate.meta.PayActivity;
import im.yixin.paysdk.paygate.meta.PayGoods;
import im.yixin.paysdk.paygate.meta.PayHomeInfo;
import im.yixin.paysdk.paygate.meta.PayType;
import im.yixin.paysdk.paygate.meta.QRCodePayResult;
import im.yixin.paysdk.paygate.meta.Voucher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayApiImpl implements PayGateRequest {
    private static PayGateRequest instance;
    /**
     * Shared by all instances and callers: submitRequest appends ids and cancelAll reads them, and
     * the shown code never removes any.
     */
    private static List<String> pendingRequests = new ArrayList<String>();
    /**
     * Overload for a task that is already built; the id PayTaskManager returns is what callers
     * later pass to cancel.
     */
    public static String submitRequest(ManagedTask task) {
        String id = PayTaskManager.runTask(task);
        pendingRequests.add(id);
        return id;
    }
    /**
     * Overload that lets PayTaskManager build the task from a SignedRequest builder; requestPay
     * and queryEpayResult use it.
     */
    public static String submitRequest(SignedRequest.Builder builder) {
        String id = PayTaskManager.runTaskOf(builder);
        pendingRequests.add(id);
        return id;
    }

    private PayApiImpl() {
    }

    /**
     * Creation happens under the class lock, so concurrent first calls still produce a single
     * instance.
     */
    public static PayGateRequest getInstance() {
        synchronized (PayApiImpl.class) {
            if (instance == null) {
                instance = new PayApiImpl();
            }
        }
        return instance;
    }

    @Override
    public String cancelTrade(String tradeSerialid, int payType, YXGameCallbackListener<ResultWrapper<Integer>> listener) {
        // 支付类型为18时不取消订单
        if (TextUtils.isEmpty(tradeSerialid) || payType == 18)
            return "";
        // Reached only with a non-empty id; otherwise "" is returned, nothing is submitted and the
        // listener is not called here. The form sends tradeId to CANCEL_URL and reads the reply
        // with a gson parser for Integer.
        FormRequest.FormRequestBuilder builder = new FormRequest.FormRequestBuilder();
        builder.setUrl(Urls.CANCEL_URL);
        builder.addParam("tradeId", tradeSerialid);
        builder.setParser(ResultParsers.gsonParser(Integer.class));
        builder.setListener(listener);
        return submitRequest(builder.buildFormRequest());
    }

    @Override
    public String requestPay(String url, YXGameCallbackListener<GateInfo> gateInfoListener) {
        SignedRequest.Builder builder = new SignedRequest.Builder();
        Uri uri = Uri.parse(url);
        // The caller's query is split into a map so the SDK's own keys can be set; a key the
        // caller already sent is replaced, e.g. responseType=xml in the input becomes
        // responseType=json.
        Map<String, String> params = PayUtils.parseQueryString(uri.getQuery());
        params.put("yx_pay_sdk_version", "16");
        params.put("responseType", "json");
        params.put("use_alipay_sdk", "true");    // 表明使用支付宝SDK
        // emulator carries the String.valueOf text of AppEnvironment.getDebuggable().
        params.put("emulator", String.valueOf(AppEnvironment.getDebuggable()));
        // The original query is cleared and rebuilt from the map; appendQueryParameter encodes
        // each key and value.
        Uri.Builder ub = uri.buildUpon().clearQuery();
        for (Map.Entry<String, String> e : params.entrySet()) {
            ub.appendQueryParameter(e.getKey(), e.getValue());
        }
        Uri all = ub.build();
        String requestUrl = all.toString();
        String supportPayTools = AppEnvironment.getInstalledPackages();
        // supportPayTool is concatenated after the URL is built, so its value goes in exactly as
        // returned, without the encoding the other parameters get; it is left out when empty.
        if (!TextUtils.isEmpty(supportPayTools)) {
            requestUrl += "&supportPayTool=" + supportPayTools;
        }
        builder.setUrl(requestUrl).setParser(new BaseResultParser() {
            // Returns null for empty content, malformed JSON or a GateInfo that fails isValid, so
            // these cases yield null instead of an exception.
            public GateInfo parseGateInfo(String content) {
                if (TextUtils.isEmpty(content))
                    return null;
                try {
                    JSONObject obj = new JSONObject(content);
                    GateInfo i = new GateInfo();
                    i.setGoods(PayGoods.fromJson(obj));
                    i.setPayTypes(PayType.parseListFromObject(obj));
                    i.setActivities(PayActivity.parseListFromObject(obj));
                    i.setVouchers(Voucher.parseListFromObject(obj));
                    // Optional fields fall back when absent or JSON null: both feedback URLs
                    // become "" and voucherNumber becomes 0, e.g. {"voucherNumber":null} gives 0.
                    i.setFeedBackUrl(JsonUtil.hasNonNullValue(obj, "feedBackUrl") ? obj.getString("feedBackUrl") : "");
                    i.setFeedBackRechargeUrl(JsonUtil.hasNonNullValue(obj, "feedBackRechargeUrl") ? obj.getString("feedBackRechargeUrl") : "");
                    i.setVoucherNumber(JsonUtil.hasNonNullValue(obj, "voucherNumber") ? obj.getInt("voucherNumber") : 0);
                    return i.isValid() ? i : null;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            // Delegates to parseGateInfo, which catches JSONException itself and returns null.
            @Override
            public Object parseResult(String content) throws Exception {
                return parseGateInfo(content);
            }
        }).setListener(gateInfoListener);
        // enableSign is not called, so build adds no access_token or sign to this request.
        return submitRequest(builder);
    }

    @Override
    public void cancelAll() {
        // Cancels every id submitRequest has recorded; the list is not cleared afterwards.
        for (String id: pendingRequests) {
            PayTaskManager.cancelTask(id);
        }
    }

    @Override
    public void cancel(String requestId) {
        // Cancels one request by the id a query method returned; the id stays in pendingRequests.
        PayTaskManager.cancelTask(requestId);
    }

    @Override
    public String queryEpayResult(String tradeSerialid, YXGameCallbackListener<PayHomeInfo> listener) {
        SignedRequest.Builder builder = new SignedRequest.Builder();
        builder.setUrl(Urls.epayResultUrl());
        // put2 skips an empty trade id; enableSign makes build add the version, the access token
        // and a sign over the parameter values.
        builder.put2("trade_serialid", tradeSerialid).enableSign();
        builder.setParser(PayHomeInfo.parser()).setListener(listener);
        return submitRequest(builder);
    }

    @Override
    public String queryScanResult(String tradeSerialid, YXGameCallbackListener<QRCodePayResult> listener) {
        // Plain HttpRequest2 builder, so nothing is signed; it is used as a raw type, so the
        // listener's generic type is not checked at compile time.
        HttpRequest2.HttpRequestBuilder builder = new HttpRequest2.HttpRequestBuilder<QRCodePayResult>();
        builder.setUrl(Urls.scanStatusUrl());
        builder.addParam("trade_serialid", tradeSerialid);
        builder.setDataKey("status");
        builder.setParser(QRCodePayResult.parser()).setListener(listener);
        return submitRequest(builder.build());
    }

    @Override
    public String queryWeixinStatus(String tradeSerialId, YXGameCallbackListener<String> listener) {
        // Same unsigned form as queryScanResult but with no data key and a raw string parser typed
        // String.
        HttpRequest2.HttpRequestBuilder<String> builder = new HttpRequest2.HttpRequestBuilder<String>();
        builder.setUrl(Urls.WEIXIN_STATUS_URL);
        builder.addParam("tradeSerialid", tradeSerialId);
        builder.setParser(ResultParsers.<String>rawStringParser());
        builder.setListener(listener);
        return submitRequest(builder.build());

    }
}
