/*
 * Declares the asynchronous pay-gate calls, each returning a request id string that cancel
 * accepts, plus the endpoint URLs they use. BASE_URL chooses the host once, from
 * YXPayConstants.isTest(), between a test host and SdkConfig.host, and appends "/pay". Urls builds
 * every endpoint from that base.
 */
package im.yixin.paysdk.paygate.request;

import im.yixin.gamesdk.api.YXGameCallbackListener;
import im.yixin.gamesdk.net.ResultWrapper;
import im.yixin.gamesdk.net.SdkConfig;
import im.yixin.paysdk.api.YXPayConstants;
import im.yixin.paysdk.paygate.meta.GateInfo;
import im.yixin.paysdk.paygate.meta.PayHomeInfo;
import im.yixin.paysdk.paygate.meta.QRCodePayResult;

public interface PayGateRequest {


    /**
     * Evaluated once when the interface is initialized, so a later change to the test flag or
     * SdkConfig.host does not reach URLs already derived from it.
     */
    final static String BASE_URL = (YXPayConstants.isTest()  ? "http://pay-test.example": SdkConfig.host) + "/pay";
    /**
     * 查询易付通充值状态
     *
     * @param tradeSerialid 订单号
     * @param listener      监听
     */
    public String queryEpayResult(final String tradeSerialid
            , YXGameCallbackListener<PayHomeInfo> listener);

    /**
     * 取消订单
     *
     * @param tradeSerialid 订单号
     * @param payType       支付类型
     * @param listener      监听
     */
    public String cancelTrade(String tradeSerialid, int payType,
                              YXGameCallbackListener<ResultWrapper<Integer>> listener);

    public String queryScanResult(String tradeSerialid,
                                  YXGameCallbackListener<QRCodePayResult> listener);

    /**
     * PayApiImpl parses this argument as a full URL and reads its query string, so it must be a
     * URL and not a bare id.
     */
    public String requestPay(String productId, YXGameCallbackListener<GateInfo> gateInfoListener);

    public void cancelAll();

    public void cancel(String requestId);

    /**
     * CANCEL_URL and WEIXIN_STATUS_URL are fixed constants, while epayResultUrl and scanStatusUrl
     * concatenate on every call; all of them start from the same BASE_URL.
     */
    class Urls {
        public static String epayResultUrl() {
            return BASE_URL + "/epay/getPayResult";
        }

        public final static String CANCEL_URL = BASE_URL + "/trade_order/cancel";

        public final static String WEIXIN_STATUS_URL = BASE_URL + "/official/weixinh5pay/tradestatus";

        public static String scanStatusUrl() {
            return BASE_URL + "/scan/tradestatus";
        }
    }

    String queryWeixinStatus(String tradeSerialId, YXGameCallbackListener<String> listener);
}
