/*
 * Runs an Alipay app payment. launchPayWithParams takes the trade serial id and the Alipay order
 * string from the server response and hands them to a PayAsyncTask, which calls the Alipay SDK off
 * the main thread. Back on the main thread, the result status chooses between success, processing
 * and failure. On success, buildSignContent strips the signature fields from the returned result
 * text, and checkSignature sends it with the signature, trade id and token to a server check URL.
 * checkSdkState reports whether the Alipay SDK class is present.
 */
package im.yixin.paysdk.paygate.paytool.alipay;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import im.yixin.gamesdk.api.YXGameCallbackListener;
import im.yixin.gamesdk.parser.ResultParsers;
import im.yixin.paysdk.PayLogger;
import im.yixin.paysdk.PayUtils;
import im.yixin.paysdk.paygate.PayTaskManager;
import im.yixin.paysdk.paygate.meta.PayGoods;
import im.yixin.paysdk.paygate.meta.PayType;
import im.yixin.paysdk.paygate.meta.Voucher;
import im.yixin.paysdk.paygate.paytool.AbsPayTool;
import im.yixin.paysdk.paygate.paytool.InstalledCheckPayTool;
import im.yixin.paysdk.paygate.paytool.PayToolException;
import im.yixin.paysdk.paygate.paytool.PayToolNotSupportException;
import im.yixin.paysdk.paygate.request.SignedRequest;
import im.yixin.sdk.services.alipay.PayResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class AlipayPayTool extends InstalledCheckPayTool {

    /**
     * Status that is reported as processing rather than failure; it is checked only after the
     * success status "9000" has been ruled out.
     */
    private static final String RESULT_PROCESSING = "6001";

    public AlipayPayTool(Handler handler, PayGoods goods, PayType payType, Voucher voucher)
            throws PayToolNotSupportException {
        super(handler, goods, payType, voucher);
    }

    @Override
    protected void launchPay(Activity activity) {
        // Only logs; the Alipay flow is started from launchPayWithParams instead.
        PayLogger.info(AbsPayTool.class, "alipay pay finish");
    }

    @Override
    public String getToolName() {
        return "Pay_SDK_Alipay";
    }

    @Override
    public void launchPayWithParams(Activity activity, JSONObject payRequestResp) throws PayToolException {
        // A missing "trade_serialid" or "alipay_param" key makes getString throw, and that
        // exception is wrapped, with this tool and the response, into a PayToolException.
        try {
            String tradeSerialId = payRequestResp.getString("trade_serialid");
            startAlipayPay(activity, payRequestResp.getString("alipay_param"), tradeSerialId);
        } catch (Exception e) {
            throw new PayToolException(this, payRequestResp, e);
        }
    }

    @Override
    public String getStatisticsName() {
        return "Pay_SDK_Alipay_Sucess";
    }

    /**
     * 去除signContent中的签名类型参数
     *
     * @param orgSignContent 需要被校验签名的结果
     * @param isSignSource 为true时值不加引号并去掉末尾的&
     */
    private String buildSignContent(String orgSignContent, boolean isSignSource) {

        // Splits into key=value pairs. Pairs without '=' or with an empty key (index 0) are
        // dropped, and so are sign_type, sign and trade_serialid.
        String[] content = orgSignContent.split("&");

        String result = "";

        for (int i = 0; i < content.length; i++) {
            String str = content[i];
            int index = str.indexOf('=');
            if (index > 0) {
                if (!str.substring(0, index).equals("sign_type") &&
                        !str.substring(0, index).equals("sign") &&
                        !str.substring(0, index).equals("trade_serialid")) {
                    // Example: a=1&sign_type=RSA&b=2&sign="x" gives a=1&b=2& here, or a="1"&b="2"&
                    // when quoting.
                    if (isSignSource) {
                        result += str.substring(0, index) + "=" + str.substring(index + 1) + "&";
                    } else {
                        result += str.substring(0, index) + "=" + "\"" + str.substring(index + 1) + "\"&";
                    }
                }
            }
        }

        // Only the unquoted form drops the trailing '&', giving a=1&b=2. If no pair was kept the
        // result is empty and substring(0, -1) throws, which the catch in onPostExecute absorbs.
        if (isSignSource) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    private void startAlipayPay(final Activity activity, final String payRequestBody, final String tradeSerialId) {
        // Each call creates a new task, since an AsyncTask instance can be executed only once.
        PayAsyncTask task = new PayAsyncTask(activity);
        task.execute(payRequestBody, tradeSerialId);
    }

    private class PayAsyncTask extends AsyncTask<String, Void, String[]> {

        private Activity activity;

        public PayAsyncTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected String[] doInBackground(String... params) {
            String payText = params[0];
            String id = params[1];
            // PayTask.pay blocks until the Alipay flow returns, so it runs here on the background
            // thread. The trade id passes through unchanged so onPostExecute receives it together
            // with the result.
            PayTask task = new PayTask(activity);
            String result = task.pay(payText, false);
            return new String[] { result, id };
        }

        @Override
        protected void onPostExecute(String[] params) {
            PayLogger.debug(AlipayPayTool.class, "alipay result= " + params[0]);
            PayResult payResult = new PayResult(params[0]);
            String id = params[1];
            String resultInfo = payResult.getResult();// 同步返回需要验证的信息
            String resultStatus = payResult.getResultStatus();
            // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
            if (TextUtils.equals(resultStatus, "9000")) {
                // 只有支付成功后才去做签名校验
                onPaySuccess();
                // Success has already been reported before this check, and any exception while
                // building or sending the check URL is swallowed, so the check cannot change that
                // outcome.
                try {
                    // The unquoted result text without its signature fields, which is sent for
                    // verification against the signature.
                    String source = buildSignContent(resultInfo, true);
                    Map<String, String> map = PayUtils.parseQueryString(resultInfo);
                    String signValue = map.get("sign").trim();

                    if (!TextUtils.isEmpty(signValue)) {

                        // For example, a value of "abc" including its quotes becomes abc.
                        signValue = signValue.substring(1, signValue.length() - 1);// 要去除两边的引号
                        try {
                            // Both values are URL-encoded only when a signature was found, because
                            // they go into a query string; with an empty signature, source is sent
                            // unencoded.
                            signValue = URLEncoder.encode(signValue, "UTF-8");
                            source = URLEncoder.encode(source, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            PayLogger.error(AlipayPayTool.class, "alipay sign encode error!!", e);
                        }
                    }

                    StringBuilder sb = new StringBuilder("https://game.example/pay/epay/alipay/validate/signature?");
                    sb.append("source=").append(source);
                    sb.append("&sign=").append(signValue);
                    sb.append("&tradeSerialId=").append(id);
                    sb.append("&access_token=").append(getToken2());
                    checkSignature(sb.toString());
                } catch (Exception e) {
                    // ignore
                }
            } else if (resultStatus.equals(RESULT_PROCESSING)) {
                onPayProcessing();
            } else {
                // 其他值判断为支付失败
                onPayFailed();
            }
        }

    }

    private void checkSignature(final String url) {
        // The token value is masked before logging, e.g. access_token=abc&x=1 is logged as
        // access_token=***&x=1.
        PayLogger.debug(AlipayPayTool.class, "check sign url = " + url.replaceAll("access_token=[^&]*", "access_token=***"));
        SignedRequest.Builder<String> builder = new SignedRequest.Builder<String>();
        // The listener ignores the response, so the check result does not feed back into the
        // payment state already reported.
        builder.setUrl(url).setParser(ResultParsers.stringParser()).setListener(new YXGameCallbackListener<String>() {
            @Override
            public void callback(int errCode, String result) {

            }
        });
        PayTaskManager.runTaskOf(builder);
    }

    @Override
    protected PaySdkState checkSdkState() {
        try {
            // Looks the SDK class up by name, so a build without the Alipay library reports
            // NOT_INTEGRATE instead of failing when the tool is used.
            Class.forName("com.alipay.sdk.app.PayTask");
        } catch (Exception e) {
            PayLogger.error(AbsPayTool.class, "Alipay not exist", e);
            return PaySdkState.NOT_INTEGRATE;
        }
        return PaySdkState.OK;
    }

}
