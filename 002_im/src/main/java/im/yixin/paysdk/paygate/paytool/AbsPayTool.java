/*
 * Base class for each payment channel, holding the goods, pay type, optional voucher and a
 * Handler, and driving one payment from order to result. startPay checks readiness and builds the
 * order URL, adding the voucher id when present. It then submits a signed order request, parsed by
 * the subclass's createRequest, and hands the parsed order to launchPayWithParams. Outcomes return
 * to the Handler as MSG_RESULT messages whose arg1 is -2 for failure, 0 for success and 1 for
 * processing, alongside tracking events. The constructor refuses to build a tool whose
 * checkSdkState is not OK.
 */
package im.yixin.paysdk.paygate.paytool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import im.yixin.common.dialog.DialogFactory;
import im.yixin.gamesdk.api.YXGameApiFactory;
import im.yixin.gamesdk.api.YXGameCallbackListener;
import im.yixin.gamesdk.api.YXGameRequestListener;
import im.yixin.gamesdk.parser.ResponseParser;
import im.yixin.gamesdk.tracker.HubbleTracker;
import im.yixin.gamesdk.tracker.StatsReporter;
import im.yixin.paysdk.paygate.PayConfig;
import im.yixin.paysdk.paygate.meta.PayGoods;
import im.yixin.paysdk.paygate.meta.PayType;
import im.yixin.paysdk.paygate.meta.Voucher;
import im.yixin.paysdk.paygate.request.PayApiImpl;
import im.yixin.paysdk.paygate.request.SignedRequest;
import im.yixin.paysdk.PayLogger;

import java.util.Map;

/**
 * 所有的支付工具的父类
 *
 * @param <OrderResult> 下单结果类型
 */
public abstract class AbsPayTool<OrderResult> {

    private final PayType payType;


    private final PayGoods goods;
    private final String token;
    private final Handler handler;
    private ProgressDialog progressDialog;
    private final Voucher voucher;
    public static final int MSG_RESULT = 1000;
    public static final int MSG_TEXT = 1001;


    /**
     * @throws PayToolNotSupportException 当前工具无法运行
     */
    public AbsPayTool(Handler handler, PayGoods goods, PayType payType, Voucher voucher) throws PayToolNotSupportException {
        this.voucher = voucher;
        this.handler = handler;
        // The token is read once here and reused by getToken2 and toLogString, so this object
        // keeps it even if the token changes later.
        token = YXGameApiFactory.get().getToken();
        this.goods = goods;
        this.payType = payType;
        // checkSdkState runs inside this constructor, before any subclass constructor body.
        // Overrides may use getPayType and getGoods, assigned above, but not the subclass's own
        // fields. The base version returns null, which is not OK, so only a subclass that returns
        // OK can be built.
        PaySdkState state = checkSdkState();
        if (state != PaySdkState.OK) {
            throw new PayToolNotSupportException(payType, state);
        }
    }

    private Map<String, String> buildPayParams() {
        // Tracking properties are the pay type's name looked up by its numeric id, the trade
        // serial id as orderid, and the goods price.
        return HubbleTracker.toMap(new Pair<String, String>("paytype", PayConfig.PAY_TYPE_NAMES.get(getPayTypeId())), new Pair<String, String>("orderid", getGoods().getTradeSerialId()), new Pair<String, String>("price", getGoods().getGoodPrice()));
    }

    public abstract String getToolName();

    /**
     * 下单请求
     *
     * @param orderUrl 下单链接
     * @param listener 回调
     */
    public String requestOrder(String orderUrl, YXGameCallbackListener<OrderResult> listener) {
        SignedRequest.Builder<OrderResult> builder = new SignedRequest.Builder<>();
        // createRequest supplies the parser that turns the order response into OrderResult before
        // it reaches the listener.
        builder.setUrl(orderUrl).setParser(createRequest()).setListener(listener);
        return PayApiImpl.submitRequest(builder);
    }


    protected void sendResult(int result, Object obj) {
        Message msg = new Message();
        msg.what = MSG_RESULT;
        msg.arg1 = result;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    protected abstract void launchPay(Activity activity);


    protected void onPaymentUnavailable(Activity activity, PayType payType) {

    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    // 下单的回调
    public void launchPayWithParams(Activity activity, OrderResult result) throws PayToolException {
    }

    protected void sendText(String text) {
        Message msg = Message.obtain(handler, MSG_TEXT);
        msg.obj = text;
        handler.sendMessage(msg);
    }

    /**
     * @return 工具的名称，用于统计打点
     */
    public abstract String getStatisticsName();

    /**
     * 开始支付
     */
    public void startPay(final Activity activity) {
        try {
            if (!isReady()) {
                // Here onPaymentUnavailable is called instead of onPayFailed. Its base version
                // does nothing, so no result message reaches the Handler.
                onPaymentUnavailable(activity, payType);
                return;
            }
            String payUrl = buildPayUrl();
            if (TextUtils.isEmpty(payUrl)) {
                onPayFailed();
                return;
            }
            requestOrder(payUrl, new YXGameRequestListener<OrderResult>() {
                @Override
                public void callback(int code, OrderResult result) {
                    // Dismissed before the outcome is handled, so the dialog closes on success and
                    // failure alike.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // A null result, or an activity that is gone or finishing, counts as failure.
                    // A PayToolException from launchPayWithParams is logged and also ends in
                    // onPayFailed.
                    if (result != null && activity != null && !activity.isFinishing()) {
                        try {
                            // The base launchPayWithParams does nothing, so a subclass that relies
                            // on startPay must override it or no result is sent.
                            launchPayWithParams(activity, result);
                            return;
                        } catch (PayToolException p) {
                            PayLogger.error(getClass(), "call third pay sdk error\n FATAL", p);
                        }
                    }
                    onPayFailed();

                }

                @Override
                public void onPreRequest() {
                    // The dialog is created once per tool and reused if the order is submitted
                    // again.
                    if (progressDialog == null) {
                        progressDialog = DialogFactory.createProgressDialog(activity);
                        progressDialog.setMessage("正在下单，请稍后");
                    }
                    progressDialog.show();
                }
            });
        } catch (Exception e) {
            // Any exception raised while building the URL or submitting the order is logged and
            // reported as a failure.
            PayLogger.error(AbsPayTool.class, "startPay failed", e);
            onPayFailed();

        }

    }


    public String getToken2() {
        return token;
    }

    /**
     * 开启支付
     */
    public void beginPay(Activity activity) {
        // Calls launchPay directly, skipping the isReady check, the URL and the order request that
        // startPay performs.
        launchPay(activity);
    }

    public PayType getPayType() {
        return payType;
    }

    public int getPayTypeId() {
        return getPayType().getPayToolType();
    }

    public PayGoods getGoods() {
        return goods;
    }

    /**
     * 检查当前是否可以使用
     */
    protected PaySdkState checkSdkState() {
        return null;
    }

    protected Handler getHandler() {
        return handler;
    }

    /**
     * 是否需要登录,默认不需要
     */
    public boolean requiresLogin() {
        return false;
    }


    /**
     * 是否已经准备好，可以使用了
     */
    public boolean isReady() {
        return true;
    }

    /**
     * 支付失败
     */
    protected void onPayFailed() {
        sendResult(-2, null);
        HubbleTracker.getInstance().trackEventWithProperties("payFailed", buildPayParams());
    }

    /**
     * 第三方支付成功回调处理的实现方法
     */
    protected void onPaySuccess() {
        // Also records the tool's statistics name. It adds a coupon event whenever a voucher was
        // given, even one whose id is empty.
        sendResult(0, null);
        StatsReporter.recordEvent(getStatisticsName());
        HubbleTracker.getInstance().trackEventWithProperties("paySuccess", buildPayParams());

        if(voucher != null) {
            StatsReporter.recordEvent("Pay_SDK_Coupon_Success");
        }
    }

    /**
     * 支付处理中
     */
    protected void onPayProcessing() {
        sendResult(1, null);
        // Besides reporting 1, this asks the server to cancel the trade for this serial id and pay
        // type, passing no callback.
        PayApiImpl.getInstance().cancelTrade(getGoods().getTradeSerialId(), getPayTypeId(), null);
    }

    /**
     * 创建下单请求的url
     *
     * @return 下单的请求
     */
    protected String buildPayUrl() {
        String url = payType.getUrlWithResponseType();
        // 如果并不需要优惠券,则使用简单的url
        if (this.voucher != null) {
            // A voucher with an empty id is treated like no voucher. The id is appended with "&",
            // so the base URL must already carry a query; for example, "...?a=1" with id "v9"
            // becomes "...?a=1&voucherId=v9".
            if (TextUtils.isEmpty(this.voucher.getVoucherId())) {
                return url;
            }

            url += "&voucherId=" + this.voucher.getVoucherId();

        }

        return url;
    }


    /**
     * @return 实现Json解析方法
     */
    protected abstract ResponseParser<OrderResult> createRequest();


    public String toLogString() {
        // Rebuilds the URL through buildPayUrl on each call and puts the token into the log text.
        return "{\n" +
                "paytype: \"" + getPayType().toString() + "\",\n" +
                " goods:\"" + getGoods().toString() + "\",\n" +
                " token:\"" + getToken2() + "\", \n" +
                " payurl:\"" + buildPayUrl() + "\" }";
    }

    public enum PaySdkState {

        /**
         * Only OK lets the constructor finish. The other states reach PayToolNotSupportException,
         * which picks its toast text from them.
         */
        OK,
        /**
         * 未集成该sdk
         */

        NOT_INTEGRATE,
        /**
         * 未安装支付端
         */
        NOT_INSTALL_PAY_TOOL
    }
}
