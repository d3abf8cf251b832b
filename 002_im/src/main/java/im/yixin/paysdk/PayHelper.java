/*
 * Helpers for the payment flow: fetching a URL as a string, turning parameter maps into and out of
 * query strings, and opening the success or failure result screens. The fetch picks its loader by
 * the test flag. Both launch methods pack order details into Intent extras and start the screen
 * through the SDK's plugin activity starter.
 */
package im.yixin.paysdk;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import im.yixin.common.log.Logger;
import im.yixin.gamesdk.bootstrap.SdkInitializer;
import im.yixin.open.sdk.util.SDKHttpUtils;
import im.yixin.paysdk.api.YXPayConstants;
import im.yixin.paysdk.https.UnsafeHttpsLoader;
import im.yixin.paysdk.paygate.PayFailedActivity;
import im.yixin.paysdk.paygate.PaySuccessActivity;

import java.util.HashMap;
import java.util.Map;

public class PayHelper {
    public static final String FEEDBACK_RECHARGE_URL = "feedback_recharge_url";
    public static final String ORDER_ID = "order_id";
    public static final String ORDER_AMOUNT = "order_amount";
    public static final String PAY_TOOL_TYPE = "pay_tool_type";

    public static String requestUrl(String url, Map<String, String> parms) throws Exception {
        // In test mode the parms map is ignored and only the bare URL is fetched. Otherwise both
        // the URL and the map go to the SDK HTTP helper's get.
        if (YXPayConstants.isTest()) {
            return UnsafeHttpsLoader.getInstance().fetchEntity(url);
        } else {
            return SDKHttpUtils.getInstance().get(url, parms);
        }

    }

    /**
     * Null or empty input gives "". Entries are joined as key=value& with no URL encoding, in the
     * map's iteration order, and keep a trailing ampersand: {a=1} gives "a=1&".
     */
    public static String buildQuery(Map<String, String> params) {
        String query = "";
        if (params == null || params.size() == 0) {
            return query;
        }

        for (Map.Entry<String, String> entry : params.entrySet()) {
            query += (String) entry.getKey() + "=" + (String) entry.getValue() + "&";
        }
        return query;
    }

    public static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(query)) {
            String[] args = query.split("&");
            int index;
            for (String arg : args) {
                index = arg.indexOf('=');
                // Only the first '=' splits, so "k=a=b" maps k to "a=b". Pieces without '=' or
                // with an empty key are skipped: "a=1&=2&b" yields {a=1}. A later duplicate key
                // overwrites an earlier one.
                if (index > 0) {
                    String key = arg.substring(0, index);
                    String value = arg.substring(index + 1);
                    params.put(key, value);
                }
            }
        }
        return params;
    }

    /**
     * 支付成功
     */
    public static void launchSuccess(Context context, String tradeSerialid) {
        Logger.debug(PayHelper.class, "onPaySuccess tradeSerialid:" + tradeSerialid);
        Intent intent = new Intent(context, PaySuccessActivity.class);
        // The serial id goes under a literal key rather than one of the shared constants above.
        intent.putExtra("yxTradeSerialid", tradeSerialid);
        SdkInitializer.startPluginActivity(context, intent);
    }

    /**
     * 支付失败
     *
     * @param feedbackUrl    反馈充值问题url
     * @param gatePageUrl    来源的去支付的请求页面url
     * @param payAmount      交易金额
     * @param orderId        订单编号
     * @param payFaildReason 支付工具类型
     */
    public static void launchFailed(Context context, @NonNull String feedbackUrl, @NonNull String gatePageUrl, String payAmount, String orderId, int payFaildReason) {
        Logger.debug(PayHelper.class, "onPayFail !");
        Intent intent = new Intent(context, PayFailedActivity.class);
        intent.putExtra(FEEDBACK_RECHARGE_URL, feedbackUrl);
        intent.putExtra(ORDER_AMOUNT, payAmount);
        intent.putExtra(ORDER_ID, orderId);
        // The failure reason is stored as an int under the pay tool type key.
        intent.putExtra(PAY_TOOL_TYPE, payFaildReason);
        intent.putExtra("yxtradeGateUrl", gatePageUrl);
        SdkInitializer.startPluginActivity(context, intent);
    }
}
