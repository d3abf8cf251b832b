/*
 * Shows a full-screen WebView that loads the trade gate URL from the intent and watches its
 * navigation to bring a payment to an end. shouldOverrideUrlLoading intercepts three kinds of URL:
 * an uppay result URL is kept for onActivityResult, an Alipay result URL becomes order info for
 * AlipayTask, and a close URL ends the activity. onPageFinished also ends it when the loaded
 * page's query carries the close flag. AlipayTask pays in the background, then builds a signature
 * validation URL and posts the outcome to mHandler. Results reach the pay delegate through
 * onTradeComplete: 0 for a validated Alipay payment, 1 for back press, close or cancel, -1 for
 * other Alipay failures, and the page's own value on the close-flag path.
 */
package im.yixin.paysdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.alipay.sdk.app.PayTask;

import im.yixin.gamesdk.api.YXGameApiFactory;
import im.yixin.paysdk.api.YXPayApi;
import im.yixin.paysdk.paygate.PayGateActivity;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class WebviewActivity extends Activity {
	private WebView webView;
	private static  String WEBVIEW_FLAG_KEY = "yxpaysdk_webview_flag"; // 回调url参数标识key
	private static  String WEBVIEW_CLOSE_FLAG = "notify_thirdpart_frontend"; // 回调url参数标识值
	private static  String WEBVIEW_BACK_CLOSE_URL = "closewebview";// 后台web服务返回的关闭webview的url标志(交易取消)
	private static  String WEBVIEW_EPAY_UPPAY_CREATE_ORDER_RESPONSE_URL_TAG_STRING = "epay.163.com/app/?operation=upmpresult";// 银联支付回调
	private static  String WEBVIEW_ALIPAY_SDK_CREATE_ORDER_RESPONSE_URL_TAG_STRING = "alipay_sdk_result";// 支付宝支付回调
	
	private final static int ALIPAY_RESULT = 1;
	/**
	 * arg1 values for ALIPAY_RESULT messages; USER_CANCEL equals the 6001 status that handleResult
	 * maps onto it.
	 */
	private final int CHECK_SIGN_SUCCESS = 100;
	private final int CHECK_SIGN_FAIL = 101;
	private final int USER_CANCEL = 6001;
	
	/**
	 * Set when an uppay result URL is intercepted and cleared once the notification URL is loaded;
	 * while it is empty, onActivityResult ignores every result.
	 */
	private String epayUppayCreateOrderResponseUrl;
	/**
	 * Read once in onCreate and appended to the validation URL in handleResult.
	 */
	private String accessToken;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = this.createWebView();

		Intent intent = getIntent();
        String tradeGateUrl = intent.getStringExtra("yxtradeGateUrl");
        accessToken = YXGameApiFactory.get().getToken();
        webView.loadUrl(tradeGateUrl);
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the activity by default, and the delegate then gets 1, the
		// same code used for cancellation.
		super.onBackPressed();
		if (YXPayApi.getPayDelegate() != null) {
			YXPayApi.getPayDelegate().onTradeComplete(1);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && !TextUtils.isEmpty(epayUppayCreateOrderResponseUrl)) {
			// 通知网易易付通
			String resultStr = data.getExtras().getString("pay_result");
			c.b(WebviewActivity.class, "webview epay uppay resultStr=" + resultStr + " | " + epayUppayCreateOrderResponseUrl);
			// An empty pay_result or "cancel" takes the else branch and ends the trade with 1; any
			// other value is reported to the page.
			if (!TextUtils.isEmpty(resultStr) && !"cancel".equalsIgnoreCase(resultStr)) {
				Map<String, String> query = getQueryMap(epayUppayCreateOrderResponseUrl);
				StringBuilder url = new StringBuilder();
				// Only "success" (any case) gives 0; for example "fail" gives 1.
				int result = "success".equalsIgnoreCase(resultStr) ? 0 : 1;
				url.append("http://payments.163.com/servlet/UnionpayMobilePay?from=app");
				url.append("&orderId=").append(query.get("orderId"));
				url.append("&sign=").append(query.get("sign"));
				url.append("&storename=").append(query.get("storename"));
				url.append("&result=").append(result);
				webView.loadUrl(url.toString());
				c.b(WebviewActivity.class, "webview notify epay uppay url: " + url.toString());
				// Cleared so that a later activity result is not sent for the same order twice.
				epayUppayCreateOrderResponseUrl = null;
			} else {
				finish();
				if (YXPayApi.getPayDelegate() != null) {
					YXPayApi.getPayDelegate().onTradeComplete(1);
				}
			}
		}
	}

	@SuppressLint("NewApi")
	private boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	@SuppressLint("NewApi")
	private boolean hasJellyBeanMR1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}

	/**
	 * @description 删除存在漏洞的接口
	 */
	@SuppressLint("NewApi")
	private boolean removeSearchBoxImpl(WebView webView) {
		// Applies only on API 11 through 16; the return value tells whether the interface was
		// removed.
		if (hasHoneycomb() && !hasJellyBeanMR1()) {
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
			return true;
		}
		return false;
	}

	/**
	 * @description 配置基本webview属性
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private WebView createWebView() {
		LinearLayout layout = new LinearLayout(this);
		setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		final WebView webView = new WebView(this);
		layout.addView(webView);

		// 设定窗体属性
		LinearLayout.LayoutParams mWebViewLP = (LinearLayout.LayoutParams) webView.getLayoutParams();
		mWebViewLP.leftMargin = 0;
		mWebViewLP.topMargin = 0;
		mWebViewLP.width = LinearLayout.LayoutParams.MATCH_PARENT;
		mWebViewLP.height = LinearLayout.LayoutParams.MATCH_PARENT;
		webView.setLayoutParams(mWebViewLP);

		webView.setScrollbarFadingEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setJavaScriptEnabled(true);
		removeSearchBoxImpl(webView);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// getQueryMap returns null for a malformed URL, which the null check skips.
				Map<String, String> query = getQueryMap(url);
				if (query != null && !query.isEmpty()) {
		    		String flag = query.get(WEBVIEW_FLAG_KEY);
		    		if (flag != null && flag.equals(WEBVIEW_CLOSE_FLAG)) {
		    			finish();
			    		// The page's result parameter is passed through unchanged as the trade
			    		// result.
			    		int result = Integer.parseInt(query.get("result"));
			    		if (YXPayApi.getPayDelegate() != null) {
			    			YXPayApi.getPayDelegate().onTradeComplete(result);
			    		}
		    		}
				}
			}
			
			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				// 证书有问题时不加载页面
				handler.cancel();
		    }

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Checks run in this order on the lower-cased URL, so a URL containing several
				// tags takes the first branch that matches; returning true keeps the WebView from
				// loading it.
				if (url.toLowerCase().contains(WEBVIEW_EPAY_UPPAY_CREATE_ORDER_RESPONSE_URL_TAG_STRING)) {
					// 银联支付请求回调
					c.b(WebviewActivity.class, "epay upPay response url: " + url);
					epayUppayCreateOrderResponseUrl = url;
					Map<String, String> query = getQueryMap(url);
					byte[] body = a_2.a(query.get("sn"));
					new String(body);
					return true;
					
				} else if (url.toLowerCase().contains(WEBVIEW_ALIPAY_SDK_CREATE_ORDER_RESPONSE_URL_TAG_STRING)) {
					// 支付宝sdk支付请求回调
					c.b(WebviewActivity.class, "response alipay url: " + url);
					String info = "";
					try {
						// Everything after the first '=' is kept, e.g. a URL ending
						// "?alipay_sdk_result=a=1&b=2" gives "a=1&b=2".
						info = url.trim().substring(url.indexOf("=") + 1);
					} catch (Exception e) {
						c.b(WebviewActivity.class, "alipay index=" + url.indexOf("="));
					}
					alipayAndCheckSign(info);
					return true;
					
				} else if (url.toLowerCase().contains(WEBVIEW_BACK_CLOSE_URL)) {
					closeWebView();
					return true;
				}

				// Any other URL loads in the WebView as usual.
				return false;
			}

		});

		webView.requestFocus();
		return webView;
	}
	
	private Map<String, String> getQueryMap(String url) {
		try {
			URL mUrl = new URL(url);
			String query = mUrl.getQuery();
			// A URL without a query yields an empty map rather than null.
			return query == null ? new HashMap<String, String>() : f.a(query);
		} catch (MalformedURLException e) {
			c.c(WebviewActivity.class, "webview url parse error. url: " + url);
		}
		
		return null;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ALIPAY_RESULT: {
				finish();
				if (YXPayApi.getPayDelegate() != null) {
					// CHECK_SIGN_SUCCESS gives 0 and USER_CANCEL gives 1; CHECK_SIGN_FAIL or any
					// other arg1 gives -1.
					if (msg.arg1 == CHECK_SIGN_SUCCESS) {
						YXPayApi.getPayDelegate().onTradeComplete(0);
					} else if(msg.arg1 == USER_CANCEL){
						YXPayApi.getPayDelegate().onTradeComplete(1);
					}else {
						YXPayApi.getPayDelegate().onTradeComplete(-1);
					}
				}
				break;
			}
			default:
				break;
			}
		}
	};
	
	private void alipayAndCheckSign(String info) {
		String tradeSerialId = "";
		String orderInfo = "";
		c.b(WebviewActivity.class, "info = " + info);
	  	if(!TextUtils.isEmpty(info)){
    		Map<String, String> dataMap = f.a(info);
    		if(dataMap != null && !dataMap.isEmpty()){
    			tradeSerialId = dataMap.get("trade_serialid");
    			// For info "a=1&sign=x&sign_type=y&trade_serialid=7" this gives a="1"&, and
    			// orderInfo ends up a="1"&sign="x"&sign_type="y".
    			String rebuildStr = rebuildString(info, false);
        		orderInfo = rebuildStr + "sign=\"" + dataMap.get("sign") + "\"&";
        		orderInfo = orderInfo + "sign_type=\"" + dataMap.get("sign_type") + "\"";
    		}
    		c.b(WebviewActivity.class, "orderInfo=" + orderInfo);
    		// Order info and serial id go through the task as params[0] and params[1]; both stay
    		// empty if the parsed map is null or empty.
    		new AlipayTask().execute(orderInfo, tradeSerialId);
    	}else{
    		// Empty info skips payment entirely and reports -1 through mHandler.
    		sendMessageAfterCheckSign(CHECK_SIGN_FAIL);
    	}
	}
	
	private void closeWebView(){
		finish();
		if (YXPayApi.getPayDelegate() != null) {
			YXPayApi.getPayDelegate().onTradeComplete(1);
		}
	}
	
	private void sendMessageAfterCheckSign(int result){
		Message msg = new Message();
		msg.what = ALIPAY_RESULT;
		msg.arg1 = result;
		mHandler.sendMessage(msg);
	}
	
	// 重新构造字符串
	private String rebuildString(String info, boolean needEncode){
		String res = "";
		String[] infoArray = info.split("&");
		for(int i=0;i<infoArray.length;i++){
			int k = infoArray[i].indexOf('=');
			// Pairs with no '=' or with '=' at index 0 are dropped, as are sign, sign_type and
			// trade_serialid.
			if (k > 0) {
				if(infoArray[i].substring(0, k).equals("sign_type") || infoArray[i].substring(0,k).equals("sign") || infoArray[i].substring(0,k).equals("trade_serialid")){
				} else {
					if(needEncode){
						res = res + infoArray[i].substring(0,k) + "=" + infoArray[i].substring(k+1) + "&"; 
					} else {
						res = res + infoArray[i].substring(0,k) + "=\"" + infoArray[i].substring(k+1) + "\"&"; 
					}
				}
			}
		}
		// With needEncode the pairs stay bare and the trailing '&' is cut, e.g. "a=1&sign=x&b=2"
		// gives "a=1&b=2".
		if(needEncode){
			res = res.substring(0, res.length()-1);
		}
		return res;
	}
	
	/**
	 * Runs the blocking Alipay PayTask off the main thread and carries tradeSerialId through to
	 * onPostExecute with the payment result.
	 */
	private class AlipayTask extends AsyncTask<String, Void, String[]> {

		@Override
		protected String[] doInBackground(String... params) {
			return payInBackground(params);
		}

		@Override
		protected void onPostExecute(String[] result) {
			handleResult(result);
		}
		
		protected String[] payInBackground(String... params) {
			String payInfo = params[0];
			String tradeSerialId = params[1];
			PayTask alipay = new PayTask(WebviewActivity.this);
			String result = alipay.pay(payInfo, false);
			String[] results = {result, tradeSerialId};
			return results;
		}
		
		protected void handleResult(String[] results) {
			c.b(PayGateActivity.class, "alipay result= " + results[0]);
			e payResult = new e(results[0]);
			String tradeSerialId = results[1];
			String source = payResult.c();
			String resultStatus = payResult.a();

			// Only status 9000 leads to signature validation; 6001 counts as cancel and any other
			// status as failure.
			if (TextUtils.equals(resultStatus, "9000")) {
				String rebuildSrc = rebuildString(source, true);
				Map<String, String> dataMap = f.a(source);
				String signStr = dataMap.get("sign");
				signStr = signStr.trim(); 
				String sign = signStr;
				String src = rebuildSrc;
				if(!TextUtils.isEmpty(signStr)){
					// Strips the first and last characters, e.g. "\"abc\"" becomes abc, before
					// sign and source are URL-encoded.
					sign = signStr.substring(1, signStr.length()-1);
					try {
						sign = URLEncoder.encode(sign,"UTF-8");
						src = URLEncoder.encode(rebuildSrc, "UTF-8");
					} catch (UnsupportedEncodingException e) {
 						c.a(WebviewActivity.class, "sign encode error!!", e);
					}
				}
				
				// Validation needs sign, source and a non-empty tradeSerialId; an order whose
				// serial id was never parsed always fails here.
				if(!TextUtils.isEmpty(sign) && !TextUtils.isEmpty(src) && !TextUtils.isEmpty(tradeSerialId)){
					String url = "https://open.game.163.com" + "/pay/epay/validate/signature?" + "source="
							+ src + "&sign=" + sign + "&tradeSerialId=" + tradeSerialId+"&access_token="+accessToken;
					// Only the part before "&access_token=" is handed to c.b.
					c.b(WebviewActivity.class, "url = " + url.substring(0, url.indexOf("&access_token=")));
					try {
						String checkSignResult = f.a(url,null).trim();
						c.b(WebviewActivity.class, "check sign result =" + checkSignResult);
						// Only the exact trimmed reply "100" counts as success; any other reply or
						// any exception reports failure.
						if(checkSignResult.equals("100")){
							sendMessageAfterCheckSign(CHECK_SIGN_SUCCESS);
						}else{
							sendMessageAfterCheckSign(CHECK_SIGN_FAIL);
						}
					} catch(Exception e) {
						sendMessageAfterCheckSign(CHECK_SIGN_FAIL);
					}
				} else {
					sendMessageAfterCheckSign(CHECK_SIGN_FAIL);
				}
			} else if(resultStatus.equals("6001")){
				sendMessageAfterCheckSign(USER_CANCEL);
			} else {
				sendMessageAfterCheckSign(CHECK_SIGN_FAIL);
			}
		}
	}
}
