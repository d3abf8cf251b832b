/*
 * Shared helpers for the pay flow: an HTTP GET that switches transport on the test flag,
 * query-string building and parsing, and launchers for the success and failure screens. The
 * failure launcher's extras are the keys PayFailedActivity reads back.
 */
package im.yixin.paysdk;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import im.yixin.common.log.Logger;
import im.yixin.gamesdk.plugin.PluginHost;
import im.yixin.open.sdk.util.SDKHttpUtils;
import im.yixin.paysdk.api.YXPayConstants;
import im.yixin.paysdk.https.UnsafeHttpsLoader;
import im.yixin.paysdk.paygate.PayFailedActivity;
import im.yixin.paysdk.paygate.PaySuccessActivity;

import java.util.HashMap;
import java.util.Map;

public class PayUtils {

    public static final String EXTRA_ORDER_AMOUNT = "order_amount";
    public static final String EXTRA_ORDER_ID = "order_id";
    public static final String EXTRA_FEEDBACK_RECHARGE_URL = "feedback_recharge_url";
    public static final String EXTRA_PAY_TOOL_TYPE = "pay_tool_type";

    public static String httpGet(String url, Map<String, String> params) throws Exception {
        // Outside test mode the params go to SDKHttpUtils; in test mode only the url is passed to
        // UnsafeHttpsLoader, and params are not used.
        if (!YXPayConstants.isTest()) {
            return SDKHttpUtils.getInstance().get(url, params);
        } else {
            return UnsafeHttpsLoader.getInstance().load(url);
        }
    }

    public static String buildQueryString(Map<String, String> queryParam) {
        String queryString = "";
        if (queryParam != null) {
            if (queryParam.size() == 0) {
                return "";
            }
            for (Map.Entry<String, String> qps : queryParam.entrySet()) {
                // Keys and values are joined as they are, without encoding, and each pair ends
                // with '&'. For example, {a=1, b=2} gives "a=1&b=2&" in the map's iteration order.
                // A null map also returns an empty string.
                queryString += qps.getKey() + "=" + qps.getValue() + "&";
            }
        }

        return queryString;
    }

    public static Map<String, String> parseQueryString(String qs) {
        Map<String, String> result = new HashMap<>();
        if (TextUtils.isEmpty(qs)) {
            return result;
        }

        String[] segments = qs.split("&");
        for (String s : segments) {
            int index = s.indexOf('=');
            // index > 0 drops segments with no '=' or with an empty key. Only the first '='
            // splits, so "a=b=c" maps a to "b=c", and a repeated key keeps its last value.
            if (index > 0) {
                String key = s.substring(0, index);
                String vals = s.substring(index + 1);
                result.put(key, vals);
            }
        }

        return result;
    }

    public static void openPaySuccess(Context context, String tradeSerialId) {
        Logger.debug(PayUtils.class, "onPaySuccess tradeSerialid:" + tradeSerialId);
        Intent intent = new Intent(context, PaySuccessActivity.class);
        intent.putExtra("yxTradeSerialid", tradeSerialId);
        // Starts PaySuccessActivity through PluginHost with the serial id stored under
        // "yxTradeSerialid".
        PluginHost.startActivity(context, intent);
    }

    public static void openPayFailed(Context context, @NonNull String feedbackUrl, @NonNull String gateUrl, String orderAmount, String orderId, int payToolType) {
        Logger.debug(PayUtils.class, "onPayFail !");
        Intent intent = new Intent(context, PayFailedActivity.class);
        intent.putExtra(EXTRA_FEEDBACK_RECHARGE_URL, feedbackUrl);
        intent.putExtra(EXTRA_ORDER_AMOUNT, orderAmount);
        intent.putExtra(EXTRA_ORDER_ID, orderId);
        intent.putExtra(EXTRA_PAY_TOOL_TYPE, payToolType);
        intent.putExtra("yxtradeGateUrl", gateUrl);
        PluginHost.startActivity(context, intent);
    }
}
